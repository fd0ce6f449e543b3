/*
 * Coordinates a ring view and a ripple view for a long press. startAnimator records the start
 * point and time and starts the ring at once. It posts a screenshot step at 100 ms, which sets the
 * ripple bitmap and starts the ripple ring. It also posts diffusion at 2300 ms, or at 200 ms if
 * startDiffusion was called beforehand. Dragging more than 24 dp from the start point interrupts
 * both views. Events from both views are relayed to one listener, and the ring's end also ends the
 * ripple.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.view.View;

import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.Log;

/**
 * 长按流转动画组合器
 */
public class LongPressAnimator {
    private final DreamyRingView mDreamyRingView;

    private final DreamyRippleView mDreamyRippleView;

    /**
     * Zero means not running or already interrupted. startDiffusion and interruptRingAnimation
     * test it as that flag.
     */
    private long mAnimatorStartTime = 0;

    /**
     * Set when startDiffusion arrives before startAnimator. Nothing shown here resets it, so later
     * starts also use the 200 ms delay.
     */
    private boolean isMinDuring = false;
    /**
     * The drag threshold, 24 dp converted to pixels.
     */
    private final int slop;

    private LongPressAnimationListener mAnimationListener;

    /**
     * Kept in a field so that removeCallbacks can find the same instance that was posted.
     */
    private Runnable diffusionAnimRunnable = this::startDiffusionAnimation;

    private Runnable startScreenShot = this::startScreenShot;

    private float mStartDragX;
    private float mStartDragY;
    /**
     * Set only by interruptRingAnimation and never cleared in this class, so every startAnimator
     * call after an interrupt is skipped.
     */
    private boolean mNeedInterrupt;


    /**
     * 流转动画构造函数
     *
     * @param mDreamyRingView   流转环扰动组件
     * @param mDreamyRippleView 流转查封条组件
     */
    public LongPressAnimator(DreamyRingView mDreamyRingView, DreamyRippleView mDreamyRippleView) {
        this.mDreamyRingView = mDreamyRingView;
        this.mDreamyRippleView = mDreamyRippleView;
        this.mDreamyRippleView.setVisibility(View.VISIBLE);
        this.mDreamyRingView.setVisibility(View.VISIBLE);
        slop = UiUtils.convertDpToPx(mDreamyRingView.getContext(), 24f);
    }

    /**
     * Euclidean distance, with arguments ordered x1, x2, y1, y2. For example, from (0,0) to
     * (30,40) the result is 50.
     */
    private float calculateDistance(float x1, float x2, float y1, float y2) {
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    private void startDiffusionAnimation() {
        Log.i("LongPressAnimator", "startDiffusion");
        // Clears pending copies from both views before deciding whether to repost, so at most one
        // is queued.
        mDreamyRingView.removeCallbacks(diffusionAnimRunnable);
        mDreamyRippleView.removeCallbacks(diffusionAnimRunnable);
        long curAnimRunTime = System.currentTimeMillis() - mAnimatorStartTime;
        // Enforces at least 200 ms after start. For example, a call at 80 ms is reposted with a
        // 120 ms delay.
        if (curAnimRunTime < 200) {
            mDreamyRingView.postDelayed(diffusionAnimRunnable, 200 - curAnimRunTime);
            return;
        }
        Log.i("LongPressAnimator", "curAnimRunTime:" + curAnimRunTime);
        mDreamyRingView.startDiffusion();
        mDreamyRippleView.startDiffusion();
    }

    private void startScreenShot() {
        if (GuideState.getInstance().getTransGateLogicCenter() != null) {
            // A bitmap is set only when the logic centre exists, and the ripple ring starts either
            // way.
            mDreamyRippleView.setBitmap(GuideState.getInstance().getTransGateLogicCenter().getScreenShot());
        }
        mDreamyRippleView.startDreamyRing(mStartDragX, mStartDragY);
    }

    /**
     * 中止流转长按动画
     */
    public void interruptRingAnimation() {
        mNeedInterrupt = true;
        // The flag is set before the null check, so later starts stay blocked even if this call
        // returns early.
        if (mDreamyRingView == null || mDreamyRippleView == null) {
            Log.w("LongPressAnimator", "mDreamyRingView or mDreamyRippleView is null");
            return;
        }
        // Returns when nothing has started or an interrupt already ran, so the listener hears one
        // interrupt per start.
        if (mAnimatorStartTime == 0) {
            return;
        }
        mAnimatorStartTime = 0;
        mDreamyRingView.removeCallbacks(diffusionAnimRunnable);
        Log.i("LongPressAnimator", "interruptRingAnimation");
        mDreamyRingView.interruptRing();
        mDreamyRippleView.endAnimation();
        if (mAnimationListener != null) {
            mAnimationListener.onInterruptAnimFlow();
        }
    }

    /**
     * 更新动画位置
     *
     * @param endDragX 横坐标
     * @param endDragY 纵坐标
     */
    public void setFlowDiffusionViewPosition(float endDragX, float endDragY) {
        if (mDreamyRingView != null && mDreamyRingView.getVisibility() == View.VISIBLE) {
            mDreamyRingView.setPosition(endDragX, endDragY);
        }
        if (mDreamyRippleView != null && mDreamyRippleView.getVisibility() == View.VISIBLE) {
            mDreamyRippleView.setPosition(endDragX, endDragY);
        }
        // Measured from the start point, not from the last move. If 24 dp converts to 72 px, a
        // move from (0,0) to (60,40) gives about 72.1, which exceeds 72 and interrupts.
        float distance = calculateDistance(mStartDragX, endDragX, mStartDragY, endDragY);
        if (distance > slop) {
            interruptRingAnimation();
        }
    }

    /**
     * 注册流转动画状态更新监听器
     *
     * @param animationListener 流转动画状态更新监听器
     */
    public void setLongPressAnimationListener(LongPressAnimationListener animationListener) {
        mAnimationListener = animationListener;
        // Ring events are wrapped so that the ring's end also ends the ripple before the listener
        // is told.
        mDreamyRingView.setLongPressAnimationListener(new LongPressAnimationListener() {
            @Override
            public void onPressAnimStart() {
                animationListener.onPressAnimStart();
            }

            @Override
            public void onAnimFlowStart() {
                animationListener.onAnimFlowStart();
            }

            @Override
            public void onAnimEnd(boolean isNeedHideView) {
                mDreamyRippleView.endAnimation();
                animationListener.onAnimEnd(isNeedHideView);
            }
        });
        // The ripple view only forwards its ripple-end event.
        mDreamyRippleView.setLongPressAnimationListener(new LongPressAnimationListener() {
            @Override
            public void onRippleAnimEnd() {
                animationListener.onRippleAnimEnd();
            }
        });
    }

    /**
     * 启动动画
     *
     * @param startDragX 起始横坐标
     * @param startDragY 起始纵坐标
     */
    public void startAnimator(float startDragX, float startDragY) {
        if (mNeedInterrupt) {
            Log.w("LongPressAnimator", "long press animator need interrupted,startAnimator skip");
            return;
        }
        Log.i("LongPressAnimator", "Start long press animator, isMinDuring:" + isMinDuring);
        mStartDragX = startDragX;
        mStartDragY = startDragY;
        // The start time is set before the runnables are posted, because startDiffusionAnimation
        // measures elapsed time from it.
        mAnimatorStartTime = System.currentTimeMillis();
        // The 2300 ms delay is normal; 200 ms is used when diffusion was already requested.
        mDreamyRingView.postDelayed(diffusionAnimRunnable, isMinDuring ? 200 : 2300);
        mDreamyRingView.postDelayed(startScreenShot, 100);
        // The ring starts immediately, while the ripple ring follows 100 ms later through the
        // screenshot step.
        mDreamyRingView.startDreamyRing(startDragX, startDragY);
    }

    /**
     * 触发扩散动效
     */
    public void startDiffusion() {
        // While running, diffusion starts now, still subject to the 200 ms minimum; otherwise only
        // the shorter delay is recorded for the next start.
        if (mAnimatorStartTime > 0) {
            startDiffusionAnimation();
        } else {
            // 动画尚未开始，启动时改用最短延迟
            isMinDuring = true;
        }
    }

    /**
     * 长按流转动画状态更新监听器
     */
    public interface LongPressAnimationListener {
        /**
         * 流转环开始执行按压动画
         */
        default void onPressAnimStart() {
        }

        /**
         * 流转环开始执行扩散动画
         */
        default void onAnimFlowStart() {
        }

        /**
         * 流转环结束扩散动画
         */
        default void onAnimEnd(boolean isNeedHideView) {
        }

        /**
         * 壁纸动画执行结束
         */
        default void onRippleAnimEnd() {
        }

        /**
         * 流转环流转动画中止
         */
        default void onInterruptAnimFlow() {
        }

    }

}
