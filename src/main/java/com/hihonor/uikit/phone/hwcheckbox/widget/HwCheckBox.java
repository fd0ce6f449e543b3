/*
 * Draws a checkbox whose button is a layered drawable (unchecked ring, circle background, clipped
 * tick) and animates those layers when the checked state changes. Construction reads the disabled
 * alphas and style mode, then builds an enter set (circle scale 0.8 to 1, alpha 0 to 1, tick clip
 * 0 to 100) and an exit set (scale 1 to 0.8, alpha 1 to 0), each lasting 150 ms. Their listeners
 * write the shared fields mAnimWidth, mAnimHeight, mAnimAlpha and mTickProgress. onDraw copies
 * those fields into the layers' bounds, alpha and level before the superclass paints. setChecked
 * plays a set only on a real state change.
 */
package com.hihonor.uikit.phone.hwcheckbox.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.anim.HwCubicBezierInterpolator;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.phone.hwcheckbox.R;

public class HwCheckBox extends com.hihonor.uikit.hwcheckbox.widget.HwCheckBox {
    /**
     * Eases the tick clip animator. The other enter animators and the whole exit set use
     * FAST_OUT_SLOW_IN.
     */
    private static final Interpolator FAST_OUT_LINEAR = new HwCubicBezierInterpolator(0.4f, 0.0f, 1.0f, 1.0f);
    private static final Interpolator FAST_OUT_SLOW_IN = new HwCubicBezierInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    /**
     * Animated alpha from 0 to 1, written by both the enter and exit alpha animators and read by
     * drawBorder and drawTick for enabled boxes.
     */
    private float mAnimAlpha;
    /**
     * Animated circle size in pixels. It stays -1 until a scale listener first runs, and it
     * remains -1 if the layer has no circle_bg.
     */
    private int mAnimHeight;
    private int mAnimWidth;
    private ValueAnimator.AnimatorUpdateListener mAlphaExitListener;
    private ValueAnimator.AnimatorUpdateListener mAlphaListener;
    private ValueAnimator mAnimatorAlpha;
    private ValueAnimator mAnimatorClip;
    private ValueAnimator mAnimatorExitAlpha;
    private ValueAnimator mAnimatorExitScale;
    private ValueAnimator mAnimatorScale;
    private AnimatorSet mCheckAnimatorSet;
    /**
     * Mutated button drawable. It is null when the button is not a LayerDrawable, and then
     * setChecked and onDraw skip all custom animation and drawing.
     */
    private LayerDrawable mCheckBoxLayer;
    private ValueAnimator.AnimatorUpdateListener mClipListener;
    private float mCheckedDisableAlpha;
    /**
     * Guards the one-time layer and animator setup shared by init and setChecked.
     */
    private boolean mIsAnimHaveInited;
    /**
     * When true, the start methods end the animators at once instead of playing the set, so the
     * listeners land directly on their final values.
     */
    private boolean mIsAnimate;
    private ValueAnimator.AnimatorUpdateListener mScaleExitListener;
    private ValueAnimator.AnimatorUpdateListener mScaleListener;
    private StyleMode mStyleMode;
    /**
     * ClipDrawable level from 0 to 10000. The clip listener writes the animated value times 100,
     * so a value of 40 shows the tick at level 4000.
     */
    private int mTickProgress;
    private AnimatorSet mUncheckAnimatorSet;
    private float mUncheckedDisableAlpha;

    /**
     * Order matters: init picks the mode by index from values(), so 0 is Light, 1 is Dark and 2 is
     * Translucent.
     */
    public enum StyleMode {
        Light(0),
        Dark(1),
        Translucent(2);

        private final int mId;

        private StyleMode(int viewId) {
            this.mId = viewId;
        }
    }

    public HwCheckBox(Context context) {
        this(context, null);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwCheckBoxStyle);
    }

    /**
     * The superclass receives a context wrapped with the checkbox theme, while init reads
     * attributes from the caller's original context.
     */
    public HwCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContext(context, defStyle), attrs, defStyle);
        // -1 marks that no animated circle size exists yet. 10000 is the full ClipDrawable level,
        // so the tick is drawn whole until an enter animation runs.
        this.mAnimWidth = -1;
        this.mAnimHeight = -1;
        this.mTickProgress = 10000;
        init(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only an unchecked box's ring is dimmed here, because setAlphaStatus skips checked boxes.
        // A checked box gets its disabled look from onDraw instead.
        float alpha = isEnabled() ? 1.0f : this.mUncheckedDisableAlpha;
        setAlphaStatus(alpha);
        LayerDrawable layerDrawable = this.mCheckBoxLayer;
        // Forwards the current drawable state to the layer when it has state-dependent children.
        if (layerDrawable != null && layerDrawable.isStateful()) {
            this.mCheckBoxLayer.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            HnLogger.warning("HwCheckBox", "onDraw canvas is null");
            return;
        }
        // Layer alpha, bounds and level are set from the animated fields before super.onDraw
        // paints the button, so each frame shows the latest values.
        if (this.mCheckBoxLayer != null) {
            drawRing();
            drawBorder();
            drawTick();
        }
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // Builds the layer and animators here if setChecked runs before init has done so. The flag
        // then stops init from building them a second time.
        if (!this.mIsAnimHaveInited) {
            initCheckBoxLayer();
            initEnterAnim();
            initExitAnim();
            this.mIsAnimHaveInited = true;
        }
        // Only a real transition animates: checking an unchecked box plays the enter set, and
        // unchecking a checked box plays the exit set. A repeat call only passes the state
        // through. The animation starts before the superclass flips the state.
        if (this.mCheckBoxLayer == null) {
            HnLogger.warning("HwCheckBox", "button drawable is invalid!");
            super.setChecked(checked);
        } else if (checked && !isChecked()) {
            startCheckedAnimation();
            super.setChecked(checked);
        } else if (!checked && isChecked()) {
            startUnCheckedAnimation();
            super.setChecked(checked);
        } else {
            super.setChecked(checked);
        }
    }

    /**
     * Places the circle layer. When enabled, it is centered on the ring at the animated size with
     * the animated alpha. When disabled and checked, it covers the ring exactly at
     * mCheckedDisableAlpha. When disabled and unchecked, it is hidden.
     */
    private void drawBorder() {
        Drawable ring = this.mCheckBoxLayer.findDrawableByLayerId(R.id.uncheck_ring);
        Drawable circle = this.mCheckBoxLayer.findDrawableByLayerId(R.id.circle_bg);
        if (ring != null && circle != null) {
            Rect ringRect = ring.getBounds();
            int ringHeight = ringRect.bottom - ringRect.top;
            int ringWidth = ringRect.right - ringRect.left;
            // Center the animated circle on the ring
            Rect src = new Rect();
            int ringLeft = ringRect.left;
            int animWidth = this.mAnimWidth;
            // Example: ring left 10, ring width 48 and animated width 38 give left 10 - (38 - 48)
            // / 2 = 15 and right 53, which is 5 pixels in on each side.
            src.left = ringLeft - ((animWidth - ringWidth) / 2);
            src.right = src.left + animWidth;
            int ringTop = ringRect.top;
            int animHeight = this.mAnimHeight;
            src.top = ringTop - ((animHeight - ringHeight) / 2);
            src.bottom = src.top + animHeight;
            // The inner test passes only when the box is enabled, because a disabled unchecked box
            // already fails the outer test. Its else branch therefore means disabled and checked.
            if (isEnabled() || isChecked()) {
                if (isEnabled() || !isChecked()) {
                    circle.setBounds(src);
                    circle.setAlpha((int) (this.mAnimAlpha * 255.0f));
                } else {
                    circle.setBounds(ring.getBounds());
                    circle.setAlpha((int) (this.mCheckedDisableAlpha * 255.0f));
                }
            } else {
                circle.setAlpha(0);
            }
        }
    }

    /**
     * Hides the ring for a disabled checked box. It sets no other alpha, so the ring only becomes
     * visible again when setAlphaStatus runs on an unchecked box.
     */
    private void drawRing() {
        Drawable ring = this.mCheckBoxLayer.findDrawableByLayerId(R.id.uncheck_ring);
        if (ring == null) {
            HnLogger.warning("HwCheckBox", "the uncheck ring drawable is null");
            return;
        }
        boolean isDisalbedChecked = !isEnabled() && isChecked();
        if (isDisalbedChecked) {
            ring.setAlpha(0);
        }
    }

    /**
     * Sets the tick's alpha and level per state. Enabled and checked is opaque. Enabled and
     * unchecked fades with mAnimAlpha at the current clip level. Disabled and checked is full
     * length: opaque in Light mode, otherwise at mCheckedDisableAlpha. Disabled and unchecked is
     * clipped away at level 0.
     */
    private void drawTick() {
        Drawable inner = this.mCheckBoxLayer.findDrawableByLayerId(R.id.tick_inner);
        if (inner == null) {
            HnLogger.warning("HwCheckBox", "the tick inner drawable is null");
        } else if (!(inner instanceof ClipDrawable)) {
            HnLogger.warning("HwCheckBox", "tick drawable is not ClipDrawable");
        } else {
            ClipDrawable drawable = (ClipDrawable) inner;
            if (isEnabled() || isChecked()) {
                if (isEnabled() || !isChecked()) {
                    if (isEnabled() && isChecked()) {
                        drawable.setAlpha(255);
                    } else if (isEnabled() && !isChecked()) {
                        // The exit set never changes the clip, so unchecking fades the tick at
                        // whatever length the enter clip last reached.
                        drawable.setAlpha((int) (this.mAnimAlpha * 255.0f));
                    }
                    drawable.setLevel(this.mTickProgress);
                    return;
                }
                drawable.setLevel(10000);
                if (this.mStyleMode == StyleMode.Light) {
                    drawable.setAlpha(255);
                } else {
                    drawable.setAlpha((int) (this.mCheckedDisableAlpha * 255.0f));
                }
            } else {
                drawable.setLevel(0);
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values missing from both the attributes and the style fall back to alphas 0.2 and 0.3
        // and to style 0, which is Light.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwCheckBox, defStyleAttr, R.style.Widget_Magic_HwCheckBox);
        this.mCheckedDisableAlpha = typedArray.getFloat(R.styleable.HwCheckBox_hnCheckedDisableAlpha, 0.2f);
        this.mUncheckedDisableAlpha = typedArray.getFloat(R.styleable.HwCheckBox_hnUncheckedDisableAlpha, 0.3f);
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        this.mStyleMode = StyleMode.values()[typedArray.getInt(R.styleable.HwCheckBox_hnCheckboxStyle, 0)];
        typedArray.recycle();
        if (!this.mIsAnimHaveInited) {
            initCheckBoxLayer();
            initEnterAnim();
            initExitAnim();
            this.mIsAnimHaveInited = true;
        }
    }

    private void initCheckBoxLayer() {
        Drawable button = getButtonDrawable();
        if (button instanceof LayerDrawable) {
            // Mutating keeps the alpha, bounds and level changes made here from reaching other
            // drawables that share this drawable's state.
            this.mCheckBoxLayer = (LayerDrawable) button.mutate();
        }
    }

    /**
     * Builds the enter set. The scale listener exists only if circle_bg is found, and it is the
     * only one that calls postInvalidate. The alpha and clip updates therefore reach the screen
     * through its redraws while all three animators run together.
     */
    private void initEnterAnim() {
        LayerDrawable layerDrawable = this.mCheckBoxLayer;
        if (layerDrawable != null) {
            Drawable circleBg = layerDrawable.findDrawableByLayerId(R.id.circle_bg);
            if (circleBg != null) {
                this.mScaleListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (Float) animation.getAnimatedValue();
                        // Size is the intrinsic size times the scale. For example, a 48-pixel
                        // circle at 0.8 becomes 38 after truncation.
                        HwCheckBox.this.mAnimHeight = (int) (((float) circleBg.getIntrinsicHeight()) * progress);
                        HwCheckBox.this.mAnimWidth = (int) (((float) circleBg.getIntrinsicWidth()) * progress);
                        HwCheckBox.this.postInvalidate();
                    }
                };
            }
        }
        this.mClipListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HwCheckBox.this.mTickProgress = ((Integer) animation.getAnimatedValue()).intValue() * 100;
            }
        };
        this.mAlphaListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HwCheckBox.this.mAnimAlpha = ((Float) animation.getAnimatedValue()).floatValue();
            }
        };
        this.mAnimatorClip = ValueAnimator.ofInt(0, 100);
        this.mAnimatorClip.setInterpolator(FAST_OUT_LINEAR);
        this.mAnimatorClip.addUpdateListener(this.mClipListener);
        this.mAnimatorAlpha = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.mAnimatorAlpha.setInterpolator(FAST_OUT_SLOW_IN);
        this.mAnimatorAlpha.addUpdateListener(this.mAlphaListener);
        this.mAnimatorScale = ValueAnimator.ofFloat(0.8f, 1.0f);
        this.mAnimatorScale.setInterpolator(FAST_OUT_SLOW_IN);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = this.mScaleListener;
        if (animatorUpdateListener != null) {
            this.mAnimatorScale.addUpdateListener(animatorUpdateListener);
        }
        this.mCheckAnimatorSet = new AnimatorSet();
        // The set's duration replaces each child's duration, so all three animators run for 150 ms
        // side by side.
        this.mCheckAnimatorSet.setDuration(150L);
        this.mCheckAnimatorSet.playTogether(this.mAnimatorScale, this.mAnimatorAlpha, this.mAnimatorClip);
    }

    /**
     * Builds the exit set, which shrinks and fades the circle but leaves the tick clip alone. The
     * set's duration and interpolator apply to both children.
     */
    private void initExitAnim() {
        LayerDrawable layerDrawable = this.mCheckBoxLayer;
        if (layerDrawable != null) {
            Drawable circleBg = layerDrawable.findDrawableByLayerId(R.id.circle_bg);
            if (circleBg != null) {
                this.mScaleExitListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (Float) animation.getAnimatedValue();
                        HwCheckBox.this.mAnimHeight = (int) (((float) circleBg.getIntrinsicHeight()) * progress);
                        HwCheckBox.this.mAnimWidth = (int) (((float) circleBg.getIntrinsicWidth()) * progress);
                        HwCheckBox.this.postInvalidate();
                    }
                };
            }
        }
        this.mAlphaExitListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                HwCheckBox.this.mAnimAlpha = ((Float) animation.getAnimatedValue()).floatValue();
            }
        };
        this.mAnimatorExitScale = ValueAnimator.ofFloat(1.0f, 0.8f);
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = this.mScaleExitListener;
        if (animatorUpdateListener != null) {
            this.mAnimatorExitScale.addUpdateListener(animatorUpdateListener);
        }
        this.mAnimatorExitAlpha = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.mAnimatorExitAlpha.addUpdateListener(this.mAlphaExitListener);
        this.mUncheckAnimatorSet = new AnimatorSet();
        this.mUncheckAnimatorSet.setDuration(150L);
        this.mUncheckAnimatorSet.setInterpolator(FAST_OUT_SLOW_IN);
        this.mUncheckAnimatorSet.playTogether(this.mAnimatorExitScale, this.mAnimatorExitAlpha);
    }

    /**
     * Changes the ring's alpha only while the box is unchecked. The instanceof test also rejects a
     * null layer.
     */
    private void setAlphaStatus(float alpha) {
        Drawable ring;
        if ((this.mCheckBoxLayer instanceof LayerDrawable) && (ring = this.mCheckBoxLayer.findDrawableByLayerId(R.id.uncheck_ring)) != null && !isChecked()) {
            ring.setAlpha((int) (255.0f * alpha));
        }
    }

    private void startCheckedAnimation() {
        // Cancels a running enter set so that a restart begins again from the start values.
        if (this.mCheckAnimatorSet.isRunning()) {
            this.mCheckAnimatorSet.cancel();
        }
        if (this.mIsAnimate) {
            this.mAnimatorAlpha.end();
            this.mAnimatorScale.end();
            this.mAnimatorClip.end();
            return;
        }
        this.mCheckAnimatorSet.start();
    }

    /**
     * Mirrors startCheckedAnimation for the exit set, which has two animators to end instead of
     * three.
     */
    private void startUnCheckedAnimation() {
        if (this.mUncheckAnimatorSet.isRunning()) {
            this.mUncheckAnimatorSet.cancel();
        }
        if (this.mIsAnimate) {
            this.mAnimatorExitAlpha.end();
            this.mAnimatorExitScale.end();
            return;
        }
        this.mUncheckAnimatorSet.start();
    }

    /**
     * Wraps the caller's context with the checkbox theme style through HwWidgetCompat before the
     * superclass reads any attributes.
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, com.hihonor.uikit.hwcheckbox.R.style.Theme_Magic_HwCheckBox);
    }
}
