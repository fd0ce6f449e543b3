/*
 * Draws a full-screen ring effect that follows a press point and moves it through RING, DIFFUSION,
 * DISAPPEAR and END states. startDreamyRing starts from END, and startDiffusion moves RING to
 * DIFFUSION. The effect's diffusion-end callback or interruptRing brings it back to END, and the
 * listener is told whether it ended by disappearing. Press coordinates are divided by the stored
 * screen size, so both dimensions must be non-zero.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.dorbebex.mage.effects.hndokoringeffect.DokoRingImpl;

/**
 * DreamyRingView
 *
 */
public class DreamyRingView extends View {
    private static final String TAG = "DreamyRingView";

    // 光圈渐变
    private final DokoRingImpl mDreamyRingAnimation = new DokoRingImpl(this);

    /**
     * Screen size in pixels, used to turn press coordinates into fractions of the screen;
     * setRectSize may replace the values read in the constructor.
     */
    private int screenHeight;

    private int screenWidth;

    private LongPressAnimator.LongPressAnimationListener mAnimationListener;
    private enum AnimState {
        // "拿起"状态，动画缩放与光圈开启
        RING,

        // “扩散”状态，动画缩放
        DIFFUSION,

        // "缩小"状态，动画透明度 alpha 1->0
        DISAPPEAR,

        // 当前无动画
        END
    }

    private AnimState mAnimState = AnimState.END;

    /**
     * 默认构造函数
     *
     * @param context Context
     */
    public DreamyRingView(Context context) {
        this(context, null);
    }

    /**
     * 默认构造函数
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public DreamyRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 默认构造函数
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr defStyle
     */
    public DreamyRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.screenWidth = CommonUtils.getScreenWidth(context);
        this.screenHeight = CommonUtils.getFullScreenHeight(context);
    }

    /**
     * Ends once: reports onAnimEnd(true) only when the state was DISAPPEAR, cancels the effect and
     * returns to END; further calls do nothing.
     */
    private void endAnimation() {
        if (mAnimState == AnimState.END) {
            return;
        }
        if (mAnimationListener != null) {
            mAnimationListener.onAnimEnd((boolean) (mAnimState == AnimState.DISAPPEAR));
        }
        mDreamyRingAnimation.cancel();
        mAnimState = AnimState.END;
    }

    /**
     * From RING, fades the effect's alpha from 1 to 0 over 150 ms and then ends; from DIFFUSION it
     * only marks DISAPPEAR, so the coming end reports true; other states are ignored.
     */
    public void interruptRing() {
        AnimState oldState = mAnimState;
        if (oldState != AnimState.RING) {
            if (oldState == AnimState.DIFFUSION) {
                mAnimState = AnimState.DISAPPEAR;
            }
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        valueAnimator.setDuration(150L);
        valueAnimator.addUpdateListener(animation -> {
            float animatedFraction = (float) animation.getAnimatedValue();
            mDreamyRingAnimation.setAlpha(animatedFraction);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                endAnimation();
            }
        });
        // The state changes before the fade starts, so a second interrupt or a startDiffusion
        // during the fade does nothing.
        mAnimState = AnimState.DISAPPEAR;
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDreamyRingAnimation.draw(canvas);
    }

    public void setLongPressAnimationListener(LongPressAnimator.LongPressAnimationListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Ignored when no animation runs or the size is unknown. Example: (540, 1170) on a 1080x2340
     * screen becomes the center (0.5, 0.5).
     */
    public void setPosition(float cX, float cY) {
        if (mAnimState == AnimState.END) {
            return;
        }
        if (this.screenHeight == 0 || this.screenWidth == 0) {
            Log.w(TAG, "screenHeight: " + this.screenHeight + ", screenWidth: " + this.screenWidth);
            return;
        }
        mDreamyRingAnimation.setCenter(cX / this.screenWidth, cY / this.screenHeight);
    }

    public void setRectSize(int screenWidthTag, int screenHeightTag) {
        this.screenWidth = screenWidthTag;
        this.screenHeight = screenHeightTag;
    }

    public void startDiffusion() {
        if (mAnimState != AnimState.RING) {
            return;
        }
        mAnimState = AnimState.DIFFUSION;
        mDreamyRingAnimation.startDiffusion();
        if (mAnimationListener != null) {
            mAnimationListener.onAnimFlowStart();
        }
        // Diffusion normally ends through the effect's listener; with animations disabled, the
        // view ends it itself after 100 ms.
        mDreamyRingAnimation.setDiffusionAnimEndListener(this::endAnimation);
        if (CommonUtils.isDisableAnim(this.getContext())) {
            Log.i(TAG, "isDisableAnim endAnimation");
            postDelayed(this::endAnimation, 100L);
        }
    }

    public void startDreamyRing(float cX, float cY) {
        if (mAnimState != AnimState.END) {
            return;
        }
        if (this.screenHeight == 0 || this.screenWidth == 0) {
            Log.w(TAG, "screenHeight: " + this.screenHeight + ", screenWidth: " + this.screenWidth);
            return;
        }
        // Only starts from END with a known size; the effect gets the whole screen as its rect and
        // the press point as a fraction of it.
        invalidate();
        mAnimState = AnimState.RING;
        mDreamyRingAnimation.setCenter(cX / this.screenWidth, cY / this.screenHeight);
        mDreamyRingAnimation.setRect(new RectF(0, 0, this.screenWidth, this.screenHeight));
        mDreamyRingAnimation.start();
        if (mAnimationListener != null) {
            mAnimationListener.onPressAnimStart();
        }
    }
}
