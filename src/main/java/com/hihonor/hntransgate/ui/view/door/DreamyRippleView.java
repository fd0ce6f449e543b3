/*
 * Drives a ripple effect through a small state machine. startDreamyRing only runs from END and
 * moves to RING. startDiffusion only runs from RING and moves to DIFFUSION. endAnimation cancels
 * from any state other than END. setPosition is ignored while in END. The ripple end callback is
 * registered in setBitmap and is relayed to the listener that LongPressAnimator installs.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.dorbebex.mage.effects.hndokoringeffect.DokoRippleImpl;

/**
 * 梦幻物质（组件）
 */
public class DreamyRippleView extends View {

    private final DokoRippleImpl mDreamyRippleImpl;

    private int screenWidth;

    private int screenHeight;

    /**
     * Receives the ripple-end event; onRippleAnimEnd calls it directly.
     */
    private LongPressAnimator.LongPressAnimationListener mAnimationListener;

    private enum AnimState {
        RING, DIFFUSION, END
    }

    /**
     * Starts in END, so startDreamyRing is the only call that can begin an animation.
     */
    private AnimState mAnimState = AnimState.END;

    public DreamyRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DreamyRippleView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        mDreamyRippleImpl = new DokoRippleImpl(this);
        screenWidth = CommonUtils.getScreenWidth(context);
        screenHeight = CommonUtils.getFullScreenHeight(context);
    }

    /**
     * 退出当前动画
     */
    public void endAnimation() {
        if (mAnimState == AnimState.END) {
            return;
        }
        // Cancelling and returning to END lets a later startDreamyRing run again.
        mDreamyRippleImpl.cancel();
        mAnimState = AnimState.END;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDreamyRippleImpl.draw(canvas);
    }

    /**
     * Reached from the effect's end callback registered in setBitmap, or directly from
     * startDiffusion when animations are disabled.
     */
    public void onRippleAnimEnd() {
        mAnimationListener.onRippleAnimEnd();
    }

    public void setBitmap(Bitmap bitmap) {
        mDreamyRippleImpl.setBitmap(bitmap);
        // The end callback is registered again each time a bitmap is set.
        mDreamyRippleImpl.setRippleAnimEndListener(this::onRippleAnimEnd);
    }

    public void setLongPressAnimationListener(LongPressAnimator.LongPressAnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    /**
     * 乐成扩散位置
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    public void setPosition(float x, float y) {
        if (mAnimState == AnimState.END) {
            return;
        }
        // Converts pixels to screen fractions, so x = 540 on a 1080-pixel-wide screen gives 0.5.
        mDreamyRippleImpl.setCenter(x / screenWidth, y / screenHeight);
    }

    /**
     * 执行扩散动效
     */
    public void startDiffusion() {
        if (mAnimState != AnimState.RING) {
            return;
        }
        mAnimState = AnimState.DIFFUSION;
        mDreamyRippleImpl.startDiffusion();
        // With system animations disabled, the end is reported at once instead of relying on the
        // effect's own callback.
        if (CommonUtils.isDisableAnim(getContext())) {
            Log.i("DreamyRippleView", "isDisableAnim onRippleAnimEnd");
            onRippleAnimEnd();
        }
    }

    /**
     * 启动乐成动效
     *
     * @param rectF 中心点横坐标
     * @param rectY 中心点纵坐标
     */
    public void startDreamyRing(float rectF, float rectY) {
        // Calls made while a ring or diffusion is running are ignored, so a running effect is not
        // restarted.
        if (mAnimState != AnimState.END) {
            return;
        }
        // Requests a redraw so that onDraw passes the canvas to the effect.
        invalidate();
        mAnimState = AnimState.RING;
        mDreamyRippleImpl.setCenter(rectF / screenWidth, rectY / screenHeight);
        // The area always covers the full screen, and only the centre varies.
        mDreamyRippleImpl.setRect(new RectF(0, 0, screenWidth, screenHeight));
        mDreamyRippleImpl.start();
    }
}
