/*
 * Draws a toggle switch on top of the platform Switch: it reads the parent's track and thumb
 * drawables and sizes through HwReflectUtil, places the switch box in onLayout, and in onDraw
 * positions the thumb, tints the track and paints a rounded dot over the thumb whose color follows
 * the checked, enabled and high-contrast state. Touch handling follows a press, a drag past the
 * touch slop and a release with fling velocity, then commits through setChecked. setChecked
 * springs mThumbPosition (0 off, 1 on) through THUMB_POS and cross-fades track and dot colors in a
 * 275 ms AnimatorSet, while a press shrinks the thumb through a 50 ms animator. Subclasses
 * override the protected hooks for TV drawing and disabled colors.
 */
package com.hihonor.uikit.hwswitch.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwContrastUtils;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwswitch.R;

import java.util.Locale;

/**
 * HwSwitch 父类
 */
public abstract class HwSwitch extends Switch {
    /**
     * Position
     */
    private static final Property<HwSwitch, Float> THUMB_POS = new FloatProperty<HwSwitch>("thumbPos") {
        // Returns the current thumb position so ObjectAnimator can read its start value; a null
        // view yields null.
        public Float get(HwSwitch view) {
            if (view == null) {
                return null;
            }
            return view.mThumbPosition;
        }

        /**
         * Value
         *
         * @param object HwSwitch
         * @param value position
         */
        public void setValue(HwSwitch object, float value) {
            // Goes through setThumbPosition so that each animation frame also invalidates the
            // view.
            if (object == null) {
                HnLogger.warning("HwSwitch", "setValue: HwSwitch object is null!");
                return;
            }
            object.setThumbPosition(value);
        }
    };

    // Layout variable
    private int mSwitchWidth = 0;

    /**
     * Copied from Switch's field by ensureOnLayout and used by calcPosition to size the box
     * vertically.
     */
    private int mSwitchHeight;

    /**
     * Refreshed from Switch's field on every ensureDrawPadding call; feeds the hit test, the
     * scroll range and the thumb bounds.
     */
    private int mThumbWidth = 0;

    /**
     * Box edges mSwitchLeft, mSwitchTop, mSwitchRight and mSwitchBottom are computed by
     * calcPosition and read by hitThumb, drawPadding and adjustDrawablePadding.
     */
    private int mSwitchLeft = 0;

    private int mSwitchTop = 0;

    private int mSwitchRight = 0;

    private int mSwitchBottom = 0;

    /**
     * Gap between thumb and track on every side; counted twice when computing the scroll range.
     */
    private int mThumbLayoutPadding = 0;

    /**
     * Mode about Listener
     */
    private int mTouchMode = 0;

    /**
     * Starts from ViewConfiguration in init and is replaced whenever the SwitchEx getTouchSlop
     * reflection call returns an Integer.
     */
    private int mTouchSlop = 0;

    /**
     * Same pattern as mTouchSlop, refreshed from SwitchEx getMinFlingVelocity at each drag
     * release.
     */
    private int mMinFlingVelocity = 0;

    /**
     * Velocity
     */
    private VelocityTracker mVelocityTracker = VelocityTracker.obtain();

    /**
     * Drag origin; moved to the current x only when a drag step actually changes the position, so
     * deltas are incremental.
     */
    private float mTouchX;

    private float mTouchY;

    /**
     * Shared scratch rect for drawable padding; each method overwrites it, so its contents never
     * carry over between calls.
     */
    private final Rect mTempRect = new Rect();

    /**
     * Bounds of the dot drawn over the thumb, rebuilt by drawPadding before every draw.
     */
    private RectF mRoundRectF = new RectF();

    /**
     * Dot color; written by setPaintColor at rest and by the paint color animator during a
     * transition.
     */
    private Paint mPaint = new Paint();

    /**
     * Lower dot layer, drawn under mPaint only when the switch is disabled and checked.
     */
    private Paint mDisablePaintFirst = new Paint();

    private ArgbEvaluator mArgbEvaluator;

    private int mPaintColor;

    private int mTrackDisableColor;

    private int mOffPaintDisableColor;

    private int mTrackOffColor;

    private int mTrackOffDisableColor;

    private int mPaintDisableFirstColor;

    private int mPaintDisableSecondColor;

    /**
     * Fraction 0..1 multiplied by 255 for the track alpha when the on-track color is not the style
     * default.
     */
    private float mTrackDisableColorAlpha;

    private float mTrackOffDisableColorAlpha;

    /**
     * Resting thumb height; a press animates it down to 94 percent.
     */
    private int mThumbHeight = 0;

    /* HnSpring */
    private ValueAnimator mSpringAnimator;

    /**
     * Target and start heights for the running press or release animation; the start is the
     * current height so an interrupted animation continues smoothly.
     */
    private int mEndThumbHeight;

    private int mBeginThumbHeight;

    /**
     * Animated thumb height, starting at mThumbHeight after init.
     */
    private float mCurrentThumbHeight;

    /**
     * Half of the shrink, applied as an inset on each thumb edge; e.g. height 48 pressed to 45
     * gives 1.5.
     */
    private float mThumbDiff;

    /* round LayoutPadding */
    private float mRoundLayoutPadding;

    /**
     * Animated dot inset, scaled to 94 percent while pressed in step with the thumb height.
     */
    private float mCurRoundLayoutPadding;

    private float mEndRoundLayoutPadding;

    private float mBeginRoundLayoutPadding;

    /* Scale */
    private ValueAnimator mScaleAnimator;

    /**
     * Scale and spring listeners are created once and reused by every press and release.
     */
    private ValueAnimator.AnimatorUpdateListener mScaleAnimatorUpdateListener;

    private ValueAnimator.AnimatorUpdateListener mSpringAnimatorUpdateListener;

    /**
     * The mCurrent colors are the effective ones after setContrastColor picks between base and
     * contrast variants; drawing and animations use only these.
     */
    private int mCurrentPaintColor;

    private int mCurrentOffPaintColor;

    private int mCurrentTrackColor;

    private int mCurrentTrackOffColor;

    private int mCurrentOffPaintDisableColor;

    private int mCurrentTrackDisableColor;

    private int mCurrentTrackOffDisableColor;

    /**
     * Position at the previous drag step; -1 means no step yet, which blocks both midpoint checks
     * on the first move.
     */
    private float mOldPos = -1f;

    /**
     * Gate for the haptic feedback in setChecked.
     */
    private boolean mIsVibrateEnabled = true;

    /**
     * Cleared while dragging so setChecked does not replay a color fade the drag already started
     * at the midpoint; restored on drag release.
     */
    private boolean mIsColorAnimatorEnable = true;

    private int mOffPaintContrastColor;

    private int mPaintContrastColor;

    private int mTrackContrastColor;

    private int mTrackOffContrastColor;

    /**
     * Style used to look up default colors; falls back to Widget_Magic_HwSwitch when the
     * attributes name none.
     */
    private int mStyleResId;

    /**
     * Set by setChecked when the thumb is not already at the target end; reset at the end of every
     * setChecked call.
     */
    private boolean mIsPositionChanged = false;

    /**
     * While true, jumpDrawablesToCurrentState returns early and setChecked animates even before
     * layout; the position animator clears it when it ends.
     */
    private boolean isEnablePositionAnimator = false;

    private int mOffPaintDisableContrastColor;

    private int mTrackDisableContrastColor;

    private int mTrackOffDisableContrastColor;

    /**
     * Thumb position from 0 (off) to 1 (on); getThumbOffset mirrors it for right-to-left locales.
     */
    private float mThumbPosition;

    /**
     * Latest spring animation on THUMB_POS; ended and dropped by jumpDrawablesToCurrentState.
     */
    private ObjectAnimator mPositionAnimator;

    /**
     * Cached lazily from Switch's field the first time it is found; the subclass hook runs on that
     * first fetch.
     */
    protected Drawable mThumbDrawable;

    protected Drawable mTrackDrawable;

    /**
     * 颜色渐变
     */
    protected int mTrackColor;

    /**
     * Dot color when off, paired with mPaintColor for on.
     */
    protected int mOffPaintColor;

    private ValueAnimator mPaintColorAnimator;

    private ValueAnimator mTrackColorAnimator;

    /**
     * Reused for every color fade; a running fade is cancelled before the next one starts.
     */
    private AnimatorSet mAnimatorSet;

    private ValueAnimator.AnimatorUpdateListener mTrackColorAnimatorUpdateListener;

    private ValueAnimator.AnimatorUpdateListener mPaintColorAnimatorUpdateListener;

    /**
     * True when the last setChecked call flipped the state; gates the color fade and the
     * vibration.
     */
    private boolean mIsStausChanged = true;

    /**
     * 构造
     */
    public HwSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Delegates with the hwSwitchStyle theme attribute as the default style.
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    /**
     * 构造
     *
     */
    public HwSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The theme is wrapped before super runs so Switch reads the widget theme, and init uses
        // super.getContext so it sees that same wrapped context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        init(super.getContext(), attrs, defStyleAttr);
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        // Wraps the caller's context with Theme_Magic_HwSwitch as the fallback theme for the given
        // style attribute.
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwSwitch);
    }

    private boolean isTargetChecked() {
        // Past the midpoint counts as on: 0.6 gives true, exactly 0.5 gives false.
        return mThumbPosition > 0.5F;
    }

    private float constrain(float thumbPostion, float min, float max) {
        // Clamps into [min, max]; e.g. 1.2 with bounds 0 and 1 becomes 1, and values inside pass
        // unchanged.
        float position = thumbPostion;
        if (thumbPostion < min) {
            position = min;
        } else if (thumbPostion > max) {
            position = max;
        }
        return position;
    }

    private void actionDown(MotionEvent event) {
        // Only an enabled switch touched on the thumb enters mode 1 and starts the press shrink;
        // other touches leave the mode at 0.
        float x = event.getX();
        float y = event.getY();
        if (isEnabled() && hitThumb(x, y)) {
            mTouchMode = 1;
            scaleAnimator(true);
            mTouchX = x;
            mTouchY = y;
        }
    }

    private boolean hitThumb(float x, float y) {
        if (mThumbDrawable == null) {
            return false;
        }
        // Builds a slop-widened box around the thumb from its offset, width and drawable padding,
        // then tests the point against it.
        final int thumbOffset = getThumbOffset();
        mThumbDrawable.getPadding(mTempRect);

        // The reflection result replaces the slop only when it is an Integer; otherwise the
        // previous value stays.
        final Object obj = HwReflectUtil.callMethod(null, "getTouchSlop", new Class[] {Switch.class},
            new Object[] {this}, "com.hihonor.android.widget.SwitchEx");
        if (obj instanceof Integer) {
            mTouchSlop = (int) obj;
        }

        final int top = mSwitchTop;
        final int mTouchSlop = this.mTouchSlop;
        // Worked example: switchLeft 100, offset 0, slop 8, thumb width 40, zero padding gives
        // left 92 and right 140, with y between switchTop-8 and switchBottom+8.
        final int left = mSwitchLeft + thumbOffset - mTouchSlop;
        final int right = left + mThumbWidth + mTempRect.left + mTempRect.right + mTouchSlop;
        final int bottom = mSwitchBottom + mTouchSlop;
        return (x > left) && (x < right) && (y > (top - mTouchSlop)) && (y < bottom);
    }

    private boolean actionMove(MotionEvent event) {
        // Mode 1 may promote to dragging and consume the move, mode 2 drags, and mode 0 leaves the
        // event to Switch.
        switch (mTouchMode) {
            case 1:
                if (touchModeDown(event)) {
                    return true;
                }
                break;
            case 2:
                return touchModeDragging(event);
            default:
                return false;
        }
        return false;
    }

    /**
     * Promotes to dragging once motion exceeds the slop on either axis.
     */
    private boolean touchModeDown(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final Object obj = HwReflectUtil.callMethod(null, "getTouchSlop", new Class[] {Switch.class},
            new Object[] {this}, "com.hihonor.android.widget.SwitchEx");
        if (obj instanceof Integer) {
            mTouchSlop = (int) obj;
        }

        if ((Math.abs(x - mTouchX) > mTouchSlop) || (Math.abs(y - mTouchY) > mTouchSlop)) {
            mTouchMode = 2;
            // Asks the parent not to intercept, so a scrolling container cannot take over the
            // drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The drag starts from this point, so the slop distance itself does not move the
            // thumb.
            mTouchX = x;
            mTouchY = y;
            return true;
        }
        return false;
    }

    private boolean touchModeDragging(MotionEvent event) {
        final float x = event.getX();
        // Turns the x delta into a position fraction of the scroll range; with a zero range any
        // move jumps a full ±1.
        int thumbScrollRange = getThumbScrollRange();

        float deltaX = x - mTouchX;
        // Example: range 40 and a 10 px move give 0.25, so position 0 becomes 0.25; right-to-left
        // layout negates it.
        float fraction = thumbScrollRange != 0 ? deltaX / thumbScrollRange : deltaX > 0 ? 1 : -1;

        mIsColorAnimatorEnable = false;
        float pos = constrain(mThumbPosition + (isLayoutRtl_2() ? -fraction : fraction), 0.0F, 1.0F);
        // Falling below 0.5 fades toward the off colors and rising above 0.5 fades toward the on
        // colors, each once per crossing.
        if (Float.compare(mOldPos, 0.5f) >= 0 && Float.compare(pos, 0.5f) < 0) {
            startColorAnimator(mCurrentTrackColor, mCurrentTrackOffColor, mCurrentPaintColor, mCurrentOffPaintColor);
        }
        if (Float.compare(mOldPos, 0) >= 0 && Float.compare(mOldPos, 0.5f) <= 0
            && Float.compare(pos, 0.5f) > 0) {
            startColorAnimator(mCurrentTrackOffColor, mCurrentTrackColor, mCurrentOffPaintColor, mCurrentPaintColor);
        }
        mOldPos = pos;

        // While clamped at an end the origin does not move, so moving back must first undo the
        // overshoot before the thumb follows.
        if (pos != mThumbPosition) {
            mTouchX = x;
            setThumbPosition(pos);
        }
        return true;
    }

    /**
     * Cancels any running fade, reconfigures both animators with the new endpoints and plays them
     * together for 275 ms.
     */
    private void startColorAnimator(int fromTrackColor, int toTrackColor, int fromPaintColor, int toPaintColor) {
        if (mAnimatorSet == null) {
            mAnimatorSet = new AnimatorSet();
        }
        if (mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        trackColorAnimator(fromTrackColor, toTrackColor);
        paintColorAnimator(fromPaintColor, toPaintColor);
        mAnimatorSet.setDuration(275);
        mAnimatorSet.playTogether(mTrackColorAnimator, mPaintColorAnimator);
        mAnimatorSet.start();
    }

    /**
     * Fetches the track drawable lazily, then sets the track fade endpoints and reattaches the
     * tint listener.
     */
    private void trackColorAnimator(int fromTrackColor, int toTrackColor) {
        if (mTrackColorAnimator == null) {
            mTrackColorAnimator = new ValueAnimator();
            mArgbEvaluator = new ArgbEvaluator();
        }
        if (mTrackDrawable == null) {
            final Object drawable = HwReflectUtil.getObject(this, "mTrackDrawable", Switch.class);
            if (drawable instanceof Drawable) {
                getTrackDrawableLayer((Drawable) drawable);
                mTrackDrawable = (Drawable) drawable;
            }
        }
        mArgbEvaluator = new ArgbEvaluator();
        // On TV one endpoint is getChangedColor: a fade from the on-color goes to it, and any
        // other fade starts from it.
        if (isTv()) {
            if (fromTrackColor == mTrackColor) {
                mTrackColorAnimator.setObjectValues(fromTrackColor, getChangedColor());
            } else {
                mTrackColorAnimator.setObjectValues(getChangedColor(), toTrackColor);
            }
        } else {
            mTrackColorAnimator.setObjectValues(fromTrackColor, toTrackColor);
        }
        mTrackColorAnimator.setEvaluator(mArgbEvaluator);

        // Tints through the setTrackColor hook only when a track drawable is available.
        if (mTrackColorAnimatorUpdateListener == null) {
            mTrackColorAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int finalColor = (int) animation.getAnimatedValue();
                    if (mTrackDrawable != null) {
                        setTrackColor(finalColor);
                    }
                }
            };
        }
        // Removing first keeps exactly one tint listener on the reused animator.
        mTrackColorAnimator.removeAllUpdateListeners();
        mTrackColorAnimator.addUpdateListener(mTrackColorAnimatorUpdateListener);
    }

    private void paintColorAnimator(int fromPaintColor, int toPaintColor) {
        if (mPaintColorAnimator == null) {
            mPaintColorAnimator = new ValueAnimator();
            mArgbEvaluator = new ArgbEvaluator();
        }
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The one paint animator gets the new colors on every call, so the set plays it together
        // with the track animator.
        mPaintColorAnimator.setObjectValues(fromPaintColor, toPaintColor);
        mPaintColorAnimator.setEvaluator(mArgbEvaluator);
        if (mPaintColorAnimatorUpdateListener == null) {
            mPaintColorAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int finalColor = (int) animation.getAnimatedValue();
                    // Only updates the paint; the value shows on the next onDraw.
                    mPaint.setColor(finalColor);
                }
            };
        }
        mPaintColorAnimator.removeAllUpdateListeners();
        mPaintColorAnimator.addUpdateListener(mPaintColorAnimatorUpdateListener);
    }

    private boolean isLayoutRtl_2() {
        // Layout-direction check used for drag direction and box placement.
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void stopDrag(MotionEvent event) {
        // Leaves drag mode; only an ACTION_UP on an enabled switch can change state, while a
        // cancel keeps the old state.
        mTouchMode = 0;

        final boolean commitChange = (event.getAction() == MotionEvent.ACTION_UP) && isEnabled();
        final boolean oldState = isChecked();
        boolean newState;
        if (commitChange) {
            // Units of 1000 give x velocity in pixels per second.
            mVelocityTracker.computeCurrentVelocity(1000);
            float xvel = mVelocityTracker.getXVelocity();

            Object obj = HwReflectUtil.callMethod(null, "getMinFlingVelocity",
                new Class[]{Switch.class}, new Object[]{this}, "com.hihonor.android.widget.SwitchEx");
            if (obj instanceof Integer) {
                mMinFlingVelocity = (int) obj;
            }

            // A fling faster than the minimum decides by direction (leftward checks in a
            // right-to-left locale); a slower release decides by whether the thumb passed the
            // midpoint.
            if (Math.abs(xvel) > mMinFlingVelocity) {
                newState = isRtlLocale() ? xvel < 0 : xvel > 0;
            } else {
                newState = isTargetChecked();
            }
        } else {
            newState = oldState;
        }

        // The click sound plays only when the state really flips.
        if (newState != oldState) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        setChecked(newState);
        // Sends Switch a cancelled copy of the event after the state is committed.
        cancelSuperTouch(event);
    }

    private boolean isRtlLocale() {
        // Treats the default locale as right-to-left when its language code contains ar, fa, iw,
        // ug or ur, or when the view layout is right-to-left.
        String language = Locale.getDefault().getLanguage();
        boolean isRtlFromLang = language.contains("ar")
            || language.contains("fa")
            || language.contains("iw");
        boolean isRtlFromRegion = language.contains("ug")
            || language.contains("ur")
            || isLayoutRtl_2();
        return isRtlFromLang || isRtlFromRegion;
    }

    private void cancelSuperTouch(MotionEvent ev) {
        // The copy is recycled right after Switch has seen it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void scaleAnimator(boolean isPress) {
        // Both animators are created together, so if either is missing both are rebuilt: press
        // uses a cubic-bezier curve, release uses FastOutSlowIn, both 50 ms.
        if (mScaleAnimator == null || mSpringAnimator == null) {
            mScaleAnimator = new ValueAnimator();
            mScaleAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                R.anim.hwswitch_cubic_bezier_interpolator_type_33_33));
            mScaleAnimator.setDuration(50);
            mSpringAnimator = new ValueAnimator();
            mSpringAnimator.setInterpolator(new FastOutSlowInInterpolator());
            mSpringAnimator.setDuration(50);
        }

        if (mScaleAnimator.isRunning() || mSpringAnimator.isRunning()) {
            mScaleAnimator.cancel();
            mSpringAnimator.cancel();
        }

        // Example: thumb height 48 pressed gives (int) 45.12 = 45; release targets 48 again.
        mEndThumbHeight = isPress ? (int) (mThumbHeight * 0.94f) : mThumbHeight;
        // Starts from the current animated height, so a release during a press animates back from
        // wherever the thumb is.
        mBeginThumbHeight = (int) mCurrentThumbHeight;

        mEndRoundLayoutPadding = isPress ? mRoundLayoutPadding * 0.94f : mRoundLayoutPadding;
        mBeginRoundLayoutPadding = mCurRoundLayoutPadding;
        ValueAnimator mAnimator;

        if (isPress) {
            mScaleAnimator.setFloatValues(0, 1);
            if (mScaleAnimatorUpdateListener == null) {
                mScaleAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        mCurrentThumbHeight = mBeginThumbHeight
                            + (mEndThumbHeight - mBeginThumbHeight) * fraction;
                        mThumbDiff = (mThumbHeight - mCurrentThumbHeight) / 2.0f;
                        mCurRoundLayoutPadding = mBeginRoundLayoutPadding
                            + (mEndRoundLayoutPadding - mBeginRoundLayoutPadding) * fraction;
                    }
                };
            }
            mScaleAnimator.addUpdateListener(mScaleAnimatorUpdateListener);
            mAnimator = mScaleAnimator;
        } else {
            mSpringAnimator.setFloatValues(0, 1);
            if (mSpringAnimatorUpdateListener == null) {
                mSpringAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        mCurrentThumbHeight = mBeginThumbHeight
                            + (mEndThumbHeight - mBeginThumbHeight) * fraction;
                        mThumbDiff = (mThumbHeight - mCurrentThumbHeight) / 2.0f;
                        mCurRoundLayoutPadding = mBeginRoundLayoutPadding
                            + (mEndRoundLayoutPadding - mBeginRoundLayoutPadding) * fraction;
                    }
                };
            }
            mSpringAnimator.addUpdateListener(mSpringAnimatorUpdateListener);
            mAnimator = mSpringAnimator;
        }
        mAnimator.start();
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        // Skipped while the position animation flag is set, so that animation is not cut short.
        if (isEnablePositionAnimator) {
            HnLogger.warning("HwSwitch", " isEnablePositionAnimator = " + isEnablePositionAnimator);
            return;
        }
        super.jumpDrawablesToCurrentState();
        if (mThumbDrawable != null) {
            mThumbDrawable.jumpToCurrentState();
        }
        if (mTrackDrawable != null) {
            mTrackDrawable.jumpToCurrentState();
        }
        // Ends a running spring so the thumb lands on its final position immediately.
        if (mPositionAnimator != null && mPositionAnimator.isStarted()) {
            mPositionAnimator.end();
            mPositionAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order: fetch drawables, set thumb and track bounds and the dot rect, choose colors,
        // let Switch draw track and thumb, paint the dot on top, then zero the thumb bounds.
        ensureDrawPadding();
        drawPadding();
        setPaintColor();
        super.onDraw(canvas);
        if (isTv()) {
            drawRoundRectTv(canvas, mRoundRectF, getHeight() / 2, mPaint);
        } else {
            // Disabled and checked draws two layered dots, the first color under the second.
            if (!isEnabled() && isChecked()) {
                canvas.drawRoundRect(mRoundRectF, getHeight() / 2, getHeight() / 2, mDisablePaintFirst);
            }
            canvas.drawRoundRect(mRoundRectF, getHeight() / 2, getHeight() / 2, mPaint);
        }
        // drawPadding sets the thumb bounds again before every draw, so clearing them here is
        // undone each frame.
        clearThumbDrawableBound();
    }

    /**
     * Picks dot and track colors from the enabled and checked state after refreshing the contrast
     * choice.
     */
    private void setPaintColor() {
        if (mPaint == null || mDisablePaintFirst == null) {
            mPaint = new Paint();
            mDisablePaintFirst = new Paint();
        }
        if (mTrackDrawable == null) {
            Object drawable = HwReflectUtil.getObject(this, "mTrackDrawable", Switch.class);
            if (drawable instanceof Drawable) {
                getTrackDrawableLayer((Drawable) drawable);
                mTrackDrawable = (Drawable) drawable;
            }
        }
        if (mThumbDrawable == null) {
            Object drawable = HwReflectUtil.getObject(this, "mThumbDrawable", Switch.class);
            if (drawable instanceof Drawable) {
                getDisabledThumbDrawable((Drawable) drawable);
                mThumbDrawable = (Drawable) drawable;
            }
        }
        // Refreshes the mCurrent colors first so every branch below reads up-to-date values.
        setContrastColor();
        if (!isEnabled()) {
            if (isChecked()) {
                mDisablePaintFirst.setColor(mPaintDisableFirstColor);
                mPaint.setColor(getDotDisableOpenColor(mPaintDisableSecondColor, mPaintColor));
                setTrackAndThumbTv(false, true);
                if (mTrackDrawable == null) {
                    return;
                }
                // A default on-track color is made opaque and tinted with the disabled color; a
                // custom one keeps its tint and is faded, e.g. alpha 0.38 gives (int) 96.9 = 96.
                if (HwSwitchHelper.isSameWithDefaultColor(mTrackColor, R.attr.hnSwitchTrackColor, mStyleResId,
                    getContext())) {
                    mTrackDrawable.setAlpha((int) 255);
                    mTrackDrawable.setTint(mCurrentTrackDisableColor);
                } else {
                    mTrackDrawable.setAlpha((int) (mTrackDisableColorAlpha * 255));
                }
            } else {
                mPaint.setColor(getDotDisableOffColor(mCurrentOffPaintDisableColor, mCurrentOffPaintColor));
                setTrackAndThumbTv(false, false);
                if (mTrackDrawable == null) {
                    return;
                }
                // Same rule for the off state using the off-track default and the off disabled
                // alpha.
                if (HwSwitchHelper.isSameWithDefaultColor(mTrackOffColor, R.attr.hnSwitchTrackOffColor, mStyleResId,
                    getContext())) {
                    mTrackDrawable.setAlpha((int) 255);
                    mTrackDrawable.setTint(mCurrentTrackOffDisableColor);
                } else {
                    mTrackDrawable.setAlpha((int) (mTrackOffDisableColorAlpha * 255));
                }
            }
        } else {
            // When enabled, colors are set only at exactly 0 or 1; between them the fade animators
            // own the colors.
            if (Float.compare(mThumbPosition, 1.0f) == 0) {
                mPaint.setColor(mCurrentPaintColor);
                if (isTv()) {
                    setTrackAndThumbTv(true, true);
                } else {
                    mTrackDrawable.setAlpha((int) 255);
                    mTrackDrawable.setTint(mCurrentTrackColor);
                }
            }
            if (Float.compare(mThumbPosition, 0) == 0) {
                mPaint.setColor(mCurrentOffPaintColor);
                if (isTv()) {
                    setTrackAndThumbTv(true, false);
                } else {
                    mTrackDrawable.setAlpha((int) 255);
                    mTrackDrawable.setTint(mCurrentTrackOffColor);
                }
            }
        }
    }

    /**
     * Each effective color takes its contrast variant only when enhanced contrast is on and the
     * base color equals the style default, so custom colors are kept.
     */
    private void setContrastColor() {
        boolean enable = HwContrastUtils.isAccessibilityEnhanceContrastEnable(getContext());
        mCurrentPaintColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mPaintColor, R.attr.hnSwitchPaintColor, mStyleResId,
            getContext())
            ? mPaintContrastColor
            : mPaintColor;
        mCurrentOffPaintColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mOffPaintColor, R.attr.hnSwitchOffPaintColor, mStyleResId,
            getContext())
            ? mOffPaintContrastColor
            : mOffPaintColor;
        mCurrentTrackColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mTrackColor, R.attr.hnSwitchTrackColor, mStyleResId,
            getContext())
            ? mTrackContrastColor
            : mTrackColor;
        mCurrentTrackOffColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mTrackOffColor, R.attr.hnSwitchTrackOffColor, mStyleResId,
            getContext())
            ? mTrackOffContrastColor
            : mTrackOffColor;
        mCurrentOffPaintDisableColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mOffPaintDisableColor, R.attr.hnSwitchOffPaintDisableColor,
            mStyleResId, getContext())
            ? mOffPaintDisableContrastColor
            : mOffPaintDisableColor;
        mCurrentTrackDisableColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mTrackDisableColor, R.attr.hnSwitchTrackDisableColor,
            mStyleResId, getContext())
            ? mTrackDisableContrastColor
            : mTrackDisableColor;
        mCurrentTrackOffDisableColor = enable
            && HwSwitchHelper.isSameWithDefaultColor(mTrackOffDisableColor, R.attr.hnSwitchTrackOffDisableColor,
            mStyleResId, getContext())
            ? mTrackOffDisableContrastColor
            : mTrackOffDisableColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After Switch lays out, refreshes drawables and sizes, then computes how far the thumb's
        // optical insets reach past the track padding.
        super.onLayout(changed, left, top, right, bottom);
        ensureDrawPadding();
        ensureOnLayout();

        // Apply inset.
        int switchRight;
        int switchLeft;
        if (mThumbDrawable != null) {
            final Rect padding = mTempRect;
            if (mTrackDrawable != null) {
                mTrackDrawable.getPadding(padding);
            } else {
                padding.setEmpty();
            }

            final Object inset = HwReflectUtil.callMethod(mThumbDrawable, "getOpticalInsets", null, null,
                DrawableContainer.class);
            if (inset instanceof Insets) {
                // Example: inset left 3 and padding left 1 give 2; padding larger than the inset
                // gives 0.
                switchLeft = Math.max(0, ((Insets) inset).left - padding.left);
                switchRight = Math.max(0, ((Insets) inset).right - padding.right);
            } else {
                switchRight = 0;
                switchLeft = 0;
            }
        } else {
            switchRight = 0;
            switchLeft = 0;
        }
        calcPosition(switchLeft, switchRight);
    }

    private void calcPosition(int switchLeft, int switchRight) {
        // Right-to-left puts the box at the left padding; otherwise it is aligned to the right
        // padding edge.
        if (isLayoutRtl_2()) {
            mSwitchLeft = getPaddingLeft() + switchLeft;
            mSwitchRight = mSwitchLeft + mSwitchWidth - switchLeft - switchRight;
        } else {
            mSwitchRight = getWidth() - getPaddingRight() - switchRight;
            // Example: width 200, right padding 16, no insets and box width 52 give right 184 and
            // left 132.
            mSwitchLeft = mSwitchRight - mSwitchWidth + switchLeft + switchRight;
        }

        // Vertical placement follows gravity; any other value leaves top and bottom at 0.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Example: no padding, height 48 and box height 28 give top 24-14=10 and bottom
                // 38.
                mSwitchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - mSwitchHeight / 2;
                mSwitchBottom = mSwitchTop + mSwitchHeight;
                break;
            case Gravity.TOP:
                mSwitchTop = getPaddingTop();
                mSwitchBottom = mSwitchTop + mSwitchHeight;
                break;
            case Gravity.BOTTOM:
                mSwitchBottom = getHeight() - getPaddingBottom();
                mSwitchTop = mSwitchBottom - mSwitchHeight;
                break;
            default:
                mSwitchTop = 0;
                mSwitchBottom = 0;
                break;
        }
    }

    private void ensureOnLayout() {

        // Both sizes update only when the reflected value is an Integer; otherwise the previous
        // sizes stay.
        final Object obj0 = HwReflectUtil.getObject(this, "mSwitchWidth", Switch.class);
        if (obj0 instanceof Integer) {
            mSwitchWidth = (int) obj0;
        }

        final Object obj1 = HwReflectUtil.getObject(this, "mSwitchHeight", Switch.class);
        if (obj1 instanceof Integer) {
            mSwitchHeight = (int) obj1;
        }
        Log.i("HwSwitch", "mSwitchHeight" + mSwitchHeight);
    }

    /**
     * Caches the drawables on first success, calling the subclass hooks once each, and refreshes
     * the thumb width every time.
     */
    private void ensureDrawPadding() {
        if (mThumbDrawable == null) {
            final Object drawable = HwReflectUtil.getObject(this, "mThumbDrawable", Switch.class);
            if (drawable instanceof Drawable) {
                getDisabledThumbDrawable((Drawable) drawable);
                mThumbDrawable = (Drawable) drawable;
            }
        }
        if (mTrackDrawable == null) {
            final Object drawable = HwReflectUtil.getObject(this, "mTrackDrawable", Switch.class);
            if (drawable instanceof Drawable) {
                getTrackDrawableLayer((Drawable) drawable);
                mTrackDrawable = (Drawable) drawable;
            }
        }
        final Object obj0 = HwReflectUtil.getObject(this, "mThumbWidth", Switch.class);
        if (obj0 instanceof Integer) {
            mThumbWidth = (int) obj0;
        }
    }

    private int getThumbOffset() {
        // Mirrors the position for right-to-left locales, then rounds: position 0.5 with range 21
        // gives (int) 11.0 = 11.
        final float thumbPosition = isRtlLocale() ? 1.0F - mThumbPosition : mThumbPosition;
        return (int) (thumbPosition * getThumbScrollRange() + 0.5F);
    }

    private int getThumbScrollRange() {
        // Space the thumb can travel: box width minus thumb width, track padding, optical insets
        // and both layout paddings; 0 without a track drawable.
        if (mTrackDrawable != null) {
            final Rect padding = mTempRect;
            mTrackDrawable.getPadding(padding);

            final Insets insets;
            final Object inset = (mThumbDrawable != null) ? HwReflectUtil.callMethod(mThumbDrawable,
                "getOpticalInsets", null, null, DrawableContainer.class) : null;
            if (inset instanceof Insets) {
                insets = (Insets) inset;
            } else {
                insets = Insets.NONE;
            }

            final Object obj0 = HwReflectUtil.getObject(this, "mSwitchWidth", Switch.class);
            if (obj0 instanceof Integer) {
                mSwitchWidth = (int) obj0;
            }
            // Example: box 52, thumb 24, zero padding and insets, layout padding 2 gives
            // 52-24-4=24.
            return mSwitchWidth - mThumbWidth - padding.left - padding.right - insets.left - insets.right
                - (mThumbLayoutPadding + mThumbLayoutPadding);
        }
        return 0;
    }

    /**
     * Places the thumb from the box, offset and layout padding, shrinks it by mThumbDiff per side,
     * and derives the dot rect inside it.
     */
    private void drawPadding() {
        final Rect padding = mTempRect;
        int switchLeft = mSwitchLeft;
        int switchTop = mSwitchTop;
        int switchBottom = mSwitchBottom;
        final int thumbInitialLeft = switchLeft + getThumbOffset() + mThumbLayoutPadding;

        adjustDrawablePadding();

        // Narrows the dot on both sides as the thumb moves on; e.g. range 24 at position 1 gives
        // 24/4.7244096/2 ≈ 2.54 per side.
        float thumbPosition = mThumbPosition * getThumbScrollRange() / 4.7244096F / 2.0F;
        int thumbLeft;
        int thumbRight;
        int thumbTop;
        int thumbBottom;
        if (mThumbDrawable != null) {
            mThumbDrawable.getPadding(padding);

            final int hotspotLeft = thumbInitialLeft - padding.left;
            final int hotspotRight = thumbInitialLeft + mThumbWidth + padding.right;
            int thumbInitialTop = mSwitchTop + mThumbLayoutPadding;
            int thumbInitialBottom = mSwitchBottom - mThumbLayoutPadding;
            thumbTop = (int) (thumbInitialTop + mThumbDiff);
            thumbBottom = (int) (thumbInitialBottom - mThumbDiff);

            thumbLeft = (int) (hotspotLeft + mThumbDiff);
            thumbRight = (int) (hotspotRight - mThumbDiff);

            // The dot sits inside the thumb, inset by the animated round padding plus the position
            // term horizontally.
            mRoundRectF.left = (float) thumbLeft + mCurRoundLayoutPadding + thumbPosition;
            mRoundRectF.right = (float) thumbRight - mCurRoundLayoutPadding - thumbPosition;
            mRoundRectF.top = (float) thumbTop + mCurRoundLayoutPadding;
            mRoundRectF.bottom = (float) thumbBottom - mCurRoundLayoutPadding;
            Drawable.Callback callback = mThumbDrawable.getCallback();

            if (isTv()) {
                setThumbDrawableBounds(thumbLeft, thumbTop, thumbRight, thumbBottom, callback);
            }
            // The callback is detached while bounds change so setting them during a draw does not
            // request another invalidation.
            mThumbDrawable.setCallback(null);
            mThumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);
            mThumbDrawable.setCallback(callback);

            final Drawable background = getBackground();
            if (background != null) {
                // The background hotspot spans the thumb horizontally and the whole box
                // vertically.
                background.setHotspotBounds(hotspotLeft, switchTop, hotspotRight, switchBottom);
            }
        }
    }

    /**
     * Track bounds equal the box, pulled inward on each side by whatever the thumb's optical inset
     * exceeds the track padding.
     */
    private void adjustDrawablePadding() {
        final Rect padding = mTempRect;
        int switchLeft = mSwitchLeft;
        int switchRight = mSwitchRight;
        int switchTop = mSwitchTop;
        int switchBottom = mSwitchBottom;

        final Insets insets;
        final Object inset = (mThumbDrawable != null) ? HwReflectUtil.callMethod(mThumbDrawable,
            "getOpticalInsets", null, null, DrawableContainer.class) : null;
        if (inset instanceof Insets) {
            insets = (Insets) inset;
        } else {
            insets = Insets.NONE;
        }

        if (mTrackDrawable != null) {
            mTrackDrawable.getPadding(padding);
            // Reference comparison: Insets.NONE only when no Insets object came back from the
            // reflection call.
            if (insets != Insets.NONE) {
                if (insets.left > padding.left) {
                    switchLeft += insets.left - padding.left;
                }
                if (insets.top > padding.top) {
                    switchTop += insets.top - padding.top;
                }
                if (insets.right > padding.right) {
                    switchRight -= insets.right - padding.right;
                }
                if (insets.bottom > padding.bottom) {
                    switchBottom -= insets.bottom - padding.bottom;
                }
            }
            mTrackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        }
    }

    private void clearThumbDrawableBound() {
        // Zeroes the thumb bounds with the callback detached, so the change does not trigger an
        // invalidation.
        if (mThumbDrawable == null) {
            return;
        }
        Drawable.Callback callback = mThumbDrawable.getCallback();
        mThumbDrawable.setCallback(null);
        mThumbDrawable.setBounds(0, 0, 0, 0);
        mThumbDrawable.setCallback(callback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every non-null event feeds the velocity tracker before dispatch.
        if (ev == null) {
            HnLogger.warning("HwSwitch", "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (actionMove(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel always restores the thumb size, whether or not a drag
                // happened.
                scaleAnimator(false);
                // A finished drag commits the state, re-enables the color fade, resets mOldPos and
                // consumes the event.
                if (mTouchMode == 2) {
                    stopDrag(ev);
                    mIsColorAnimatorEnable = true;
                    mOldPos = -1;
                    super.onTouchEvent(ev);
                    return true;
                }
                // Without a drag, the tracker is cleared and Switch handles the event, e.g. as a
                // tap toggle.
                mTouchMode = 0;
                mVelocityTracker.clear();
                break;
            default:
                return super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void init(Context context, AttributeSet attributeSet, int defStyle) {
        // Reads the widget attributes with Widget_Magic_HwSwitch as the default style, then
        // settles the style id used for default-color checks.
        TypedArray attr = context.obtainStyledAttributes(attributeSet,
            R.styleable.HwSwitch, defStyle, R.style.Widget_Magic_HwSwitch);
        initResource(context, attr);
        attr.recycle();

        if (attributeSet != null) {
            mStyleResId = attributeSet.getStyleAttribute();
        }
        if (mStyleResId == 0) {
            mStyleResId = R.style.Widget_Magic_HwSwitch;
        }

        // Platform slop and fling defaults; the SwitchEx reflection may replace them later.
        ViewConfiguration configuration = ViewConfiguration.get(context);
        if (configuration != null) {
            mTouchSlop = configuration.getScaledTouchSlop();
            mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }
        // The animated height and dot inset start at their resting values so the first press
        // animates from full size.
        mCurrentThumbHeight = mThumbHeight;
        mCurRoundLayoutPadding = mRoundLayoutPadding;
    }

    private void initResource(Context context, TypedArray attr) {
        // Dimensions fall back to current field values; layout padding defaults to 2dp rounded,
        // e.g. density 3 gives (int) 6.5 = 6.
        float density = getResources().getDisplayMetrics().density;
        mThumbLayoutPadding = (int) attr.getDimension(R.styleable.HwSwitch_hwLayoutPadding, 2 * density + 0.5f);
        mThumbHeight = (int) attr.getDimension(R.styleable.HwSwitch_hnThumbHeight, mThumbHeight);
        mRoundLayoutPadding = attr.getDimension(R.styleable.HwSwitch_hnRoundLayoutPadding, mRoundLayoutPadding);
        mPaintDisableFirstColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchPaintDisableFirstColor, mPaintDisableFirstColor);
        mPaintDisableSecondColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchPaintDisableSecondColor, mPaintDisableSecondColor);
        mOffPaintDisableColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchOffPaintDisableColor, mOffPaintDisableColor);
        mCurrentOffPaintDisableColor = mOffPaintDisableColor;

        mPaintColor = attr.getColor(R.styleable.HwSwitch_hnSwitchPaintColor, mPaintColor);
        mCurrentPaintColor = mPaintColor;

        mOffPaintColor = attr.getColor(R.styleable.HwSwitch_hnSwitchOffPaintColor, mOffPaintColor);
        mCurrentOffPaintColor = mOffPaintColor;

        mTrackColor = attr.getColor(R.styleable.HwSwitch_hnSwitchTrackColor, mTrackColor);
        mCurrentTrackColor = mTrackColor;

        mTrackOffColor = attr.getColor(R.styleable.HwSwitch_hnSwitchTrackOffColor, mTrackOffColor);
        mCurrentTrackOffColor = mTrackOffColor;

        mTrackDisableColor = attr.getColor(R.styleable.HwSwitch_hnSwitchTrackDisableColor, mTrackDisableColor);
        mCurrentTrackDisableColor = mTrackDisableColor;

        mTrackOffDisableColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchTrackOffDisableColor, mTrackOffDisableColor);
        mCurrentTrackOffDisableColor = mTrackOffDisableColor;

        mTrackDisableColorAlpha = attr
            .getFloat(R.styleable.HwSwitch_hnSwitchTrackDisableColorAlpha, mTrackDisableColorAlpha);
        mTrackOffDisableColorAlpha = attr
            .getFloat(R.styleable.HwSwitch_hnSwitchTrackOffDisableColorAlpha, mTrackOffDisableColorAlpha);

        // Every contrast color defaults to its base color, so without contrast attributes enhanced
        // contrast changes nothing.
        mOffPaintDisableContrastColor = attr.getColor(
            R.styleable.HwSwitch_hnSwitchOffPaintDisableColorContrast,
            mOffPaintDisableColor);
        mPaintContrastColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchPaintColorContrast, mPaintColor);
        mOffPaintContrastColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchOffPaintColorContrast, mOffPaintColor);
        mTrackContrastColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchTrackColorContrast, mTrackColor);
        mTrackOffContrastColor = attr
            .getColor(R.styleable.HwSwitch_hnSwitchTrackOffColorContrast, mTrackOffColor);
        mTrackDisableContrastColor = attr.getColor(
            R.styleable.HwSwitch_hnSwitchTrackDisableColorContrast,
            mTrackDisableColor);
        mTrackOffDisableContrastColor = attr.getColor(
            R.styleable.HwSwitch_hnSwitchTrackOffDisableColorContrast,
            mTrackOffDisableColor);
    }

    /**
     * HwSwitch Toggle button
     *
     */
    @Override
    public void setChecked(boolean checked) {
        // Records whether the state flips before calling super, since afterwards old and new would
        // match.
        boolean flag = this.isChecked();
        mIsStausChanged = checked != flag;

        super.setChecked(checked);

        boolean checked2 = this.isChecked();
        // Example: thumb already at 1 while checking leaves mIsPositionChanged unset, so no color
        // fade plays.
        if (Float.compare(mThumbPosition, checked2 ? 1.0f : 0) != 0) {
            mIsPositionChanged = true;
        }
        // Animates when attached and laid out or when the flag requests it; otherwise jumps
        // straight to the end position.
        if ((this.isAttachedToWindow() && this.isLaidOut()) || ( isEnablePositionAnimator && mIsPositionChanged)) {
            this.animateThumbToCheckedState(checked2);
        } else {
            this.cancelPositionAnimator();
            this.setThumbPosition(checked2 ? 1.0F : 0.0F);
        }
        // Fades colors only when enabled, the thumb must move and the state flipped; a drag
        // release skips this because the drag faded already.
        if (mIsColorAnimatorEnable && mIsPositionChanged && mIsStausChanged) {

            int fromTrackColor = isChecked() ? mCurrentTrackOffColor : mCurrentTrackColor;
            int toTrackColor = isChecked() ? mCurrentTrackColor : mCurrentTrackOffColor;
            int fromPaintColor = isChecked() ? mCurrentOffPaintColor : mCurrentPaintColor;
            int toPaintColor = isChecked() ? mCurrentPaintColor : mCurrentOffPaintColor;
            startColorAnimator(fromTrackColor, toTrackColor, fromPaintColor, toPaintColor);
        }
        // Cleared so the next call starts fresh.
        mIsPositionChanged = false;
        // Haptic feedback only for a user press that changed the state.
        if (mIsVibrateEnabled && isPressed() && mIsStausChanged) {
            HwVibrateUtil.vibratorEx(this, 29, 0);
        }
        HnLogger.debug("HwSwitch",
            "setChecked: " + checked2 + " mIsStausChanged: " + mIsStausChanged + ", mIsVibrateEnabled "
                + mIsVibrateEnabled + ", isPressed() = " + isPressed());
    }

    /**
     * set Position
     *
     */
    private void setThumbPosition(float position) {
        // Invalidates so onDraw re-derives the thumb, dot and colors from the new position.
        mThumbPosition = position;
        invalidate();
    }

    /**
     * animate positions
     *
     */
    private void animateThumbToCheckedState(boolean newCheckedState) {
        // Springs from the current position to the target over 350 ms; auto-cancel is on unless
        // the position flag is set.
        float targetPosition = newCheckedState ? 1.0F : 0.0F;
        mPositionAnimator = ObjectAnimator.ofFloat(this, THUMB_POS, new float[] {targetPosition});
        mPositionAnimator.setDuration(350L);
        mPositionAnimator.setInterpolator(new SpringInterpolator(300.0F, 24.0F));
        mPositionAnimator.setAutoCancel(!isEnablePositionAnimator);
        mPositionAnimator.start();
        mPositionAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // Clears the flag so later jumps and setChecked calls behave normally again.
                isEnablePositionAnimator = false;
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * cancel position animation
     *
     */
    private void cancelPositionAnimator() {
        // Stops a running spring so the direct position set is not overwritten by later frames.
        if (mPositionAnimator != null) {
            mPositionAnimator.cancel();
        }

    }

    /**
     * paint color and currentColors
     */
    protected int getDotDisableOpenColor(int colorDisableFirst, int colorPaint) {
        // Default dot color when disabled and on returns the second disabled color; subclasses can
        // mix it with the paint color.
        return colorDisableFirst;
    }

    /**
     * Default dot color when disabled and off returns the off disabled color unchanged.
     */
    protected int getDotDisableOffColor(int offColorDisable, int offColorPaint) {
        return offColorDisable;
    }

    /**
     * TV-only fade endpoint used by trackColorAnimator; transparent by default.
     */
    protected int getChangedColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Selects the TV branches in drawing and color fading; false here.
     */
    protected boolean isTv() {
        return false;
    }

    /**
     * set current track color
     */
    protected void setTrackColor(int color) {
        // Called by the track fade listener only after it has checked the drawable is non-null.
        mTrackDrawable.setTint(color);
    }

    /**
     * No-op hooks for TV track and thumb styling, thumb bounds, dot drawing and first-fetch
     * drawable setup.
     */
    protected void setTrackAndThumbTv(boolean isEnable, boolean isChecked) {
    }

    protected void setThumbDrawableBounds(int l, int t, int r, int b, Drawable.Callback callback) {
    }

    protected void drawRoundRectTv(Canvas canvas, RectF rect, float r, Paint paint) {
    }

    protected void getDisabledThumbDrawable(Drawable thumbDrawable) {
    }

    protected void getTrackDrawableLayer(Drawable trackDrawable) {
    }

    @Override
    @Nullable
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // Returning null leaves the pointer icon unspecified for this view.
        return null;
    }
}
