/*
 * An image view that adds three behaviours to its base class: an optional parallax offset of the
 * drawn image, an optional click-effect background, and zooming driven by events from a compound
 * event detector. For parallax, the style type read from XML decides whether the view listens to
 * scroll changes; each scroll invalidates the view, and onDraw then hands the window position and
 * display size to the parallax style so it can transform the canvas. For zooming, zoomImageView
 * scales and translates the whole view around pivot (0,0) so the point under the pointer stays
 * put. getAnchorEdge and the two anchor procedures share the scale and anchor fields so that
 * zooming out stops an edge from moving inside the view's bounds. Touch events go to the drag-down
 * transition first, and generic motion and key events go to the detector first.
 */
package com.hihonor.uikit.hwimageview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatImageView;

import com.hihonor.uikit.hwcommon.utils.HnHoverUtil;
import com.hihonor.uikit.hwdragdowntransition.anim.HwDragDownTransition;
import com.hihonor.uikit.hwimageview.R;
import com.hihonor.uikit.hwimageview.widget.drawable.HwAnimatedGradientDrawable;
import com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector;
import com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector.OnZoomEventListener;

/**
 * HwImageView is a drop-in replacement for the Android's ordinary ImageView.
 * It provides a way to apply parallax style effect to the image in an HwImageView.
 */
@RemoteViews.RemoteView
public class HwImageView extends AppCompatImageView implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Assigned only after the attributes are read; the detector factory and the hover colours
     * depend on it.
     */
    private Context mContext;

    /**
     * Reused buffer that getLocationInWindow fills on each parallax draw, so no array is allocated
     * per frame.
     */
    private int[] mViewLocations = new int[2];

    /**
     * Display width at index 0 and height at index 1 in pixels, filled once during construction
     * and passed to the parallax style.
     */
    private int[] mDeviceDimensions = new int[2];

    /**
     * 0 means no parallax; 1 selects the vertical offset style. Any other non-zero value still
     * registers the scroll listener but creates no style.
     */
    private int mParalaxStyleType = 0;

    private HwParallaxStyle mHwParallaxStyle;

    /**
     * Tracks registration so that repeated attach and detach calls never add or remove the
     * listener twice.
     */
    private boolean mIsScrollListenerSet = false;

    private boolean mIsEnableMask = false;

    private boolean isClickEffect;

    /**
     * Non-null only when the click effect is on; it wraps any user background together with the
     * effect layers.
     */
    private LayerDrawable mLayerDrawable = null;

    /**
     * Cumulative zoom, kept between 1.0 and about 2.594, which is 1.1 to the tenth power, the last
     * step that stays within 2.6.
     */
    private float mScaleFactor = 1.0f;

    /**
     * Scale at which the edge chosen by getAnchorEdge would sit exactly on the view's bounds.
     */
    private float mAnchorScaleFactor = 1.0f;

    /**
     * Set once an edge has been anchored so the anchor point is computed only once. Cleared when a
     * zoom step needs no anchor.
     */
    private boolean mIsAnchorScale = false;

    /**
     * With pivot (0,0), a translation of anchor*(1 - scale) keeps the local point at the anchor
     * fixed on screen, since t + s*a = a.
     */
    private float mScaleAnchorY = 0.0f;

    private float mScaleAnchorX = 0.0f;

    private HwCompoundEventDetector mHwCompoundEventDetector = null;

    private OnZoomEventListener mOnZoomListener;

    protected HwDragDownTransition mDragDownTransition;

    public HwImageView(Context context) {
        this(context, null);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context, attrs);
    }

    /**
     * Idempotent, so onAttachedToWindow can call it on every attach.
     */
    private void addScrollListener() {
        if (!mIsScrollListenerSet) {
            getViewTreeObserver().addOnScrollChangedListener(this);
            mIsScrollListenerSet = true;
        }
    }

    /**
     * Applies the same factor on both axes; the translation is relative to pivot (0,0), which
     * zoomImageView sets.
     */
    private void changeScaleValue(float lastFactor, float translationX, float translationY) {
        setScaleX(lastFactor);
        setScaleY(lastFactor);
        setTranslationX(translationX);
        setTranslationY(translationY);
    }

    /**
     * zoom out to left-top of the imageview
     */
    private void anchorZoomOutLeftTopProc(float[] newTouchValues, MotionEvent event, boolean isVertical) {
        // isVertical true handles anchor flag 1, the left edge: x is pinned to 0 and only y keeps
        // following the pointer.
        if (isVertical) {
            if (!mIsAnchorScale) {
                // the anchor point is out of imageview region left
                float translationY = newTouchValues[Matrix.MTRANS_Y]
                    - event.getY() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_Y]);
                mScaleAnchorX = 0.0f;
                if (mAnchorScaleFactor > 1.0f) {
                    // Solves t = a*(1 - s) for the anchor y, using the translation the
                    // pointer-fixed zoom would give at the anchor scale, so later steps continue
                    // smoothly from that state.
                    mScaleAnchorY = (translationY / (1.0f - mAnchorScaleFactor));
                } else if (newTouchValues[Matrix.MSCALE_Y] > 1.0f) {
                    mScaleAnchorY = (newTouchValues[Matrix.MTRANS_Y] / (1.0f - newTouchValues[Matrix.MSCALE_Y]));
                } else {
                    mScaleAnchorY = 0.0f;
                }
                changeScaleValue(mAnchorScaleFactor, 0.0f, translationY);
                mIsAnchorScale = true;
            }
            // Runs on every call, including those after the anchor is set, so the current scale is
            // applied around the stored anchor.
            changeScaleValue(mScaleFactor, 0.0f, mScaleAnchorY * (1 - mScaleFactor));
        } else {
            // Handles anchor flag 2, the top edge: y is pinned to 0 and x is derived the same way
            // as y above.
            if (!mIsAnchorScale) {
                // the anchor point is out of imageview region top
                float translationX = newTouchValues[Matrix.MTRANS_X]
                    - event.getX() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_X]);
                if (mAnchorScaleFactor > 1.0f) {
                    mScaleAnchorX = (translationX / (1.0f - mAnchorScaleFactor));
                } else if (newTouchValues[Matrix.MSCALE_X] > 1.0f) {
                    mScaleAnchorX = (newTouchValues[Matrix.MTRANS_X] / (1.0f - newTouchValues[Matrix.MSCALE_X]));
                } else {
                    mScaleAnchorX = 0.0f;
                }
                mScaleAnchorY = 0.0f;
                changeScaleValue(mAnchorScaleFactor, translationX, 0.0f);
                mIsAnchorScale = true;
            }
            changeScaleValue(mScaleFactor, mScaleAnchorX * (1 - mScaleFactor), 0.0f);
        }
    }

    /**
     * zoom out to right-bottom of the imageview
     */
    private void anchorZoomOutRightBottomProc(float[] newTouchValues, MotionEvent event, int width, boolean isVertical) {
        // Counterpart for the right edge (flag 3, isVertical true) and the bottom edge (flag 4).
        // The width argument carries the view height for flag 4.
        if (isVertical) {
            if (!mIsAnchorScale) {
                // the anchor point is out of imageview region right
                float translationY = newTouchValues[Matrix.MTRANS_Y]
                    - event.getY() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_Y]);
                // Anchoring at x = width keeps the right edge fixed, because width*(1 - s) +
                // s*width = width.
                mScaleAnchorX = width;
                if (mAnchorScaleFactor > 1.0f) {
                    mScaleAnchorY = (translationY / (1.0f - mAnchorScaleFactor));
                } else if (newTouchValues[Matrix.MSCALE_Y] > 1.0f) {
                    mScaleAnchorY = (newTouchValues[Matrix.MTRANS_Y] / (1.0f - newTouchValues[Matrix.MSCALE_Y]));
                } else {
                    mScaleAnchorY = getHeight();
                }
                changeScaleValue(mAnchorScaleFactor, newTouchValues[Matrix.MTRANS_X]
                    - event.getX() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_X]), translationY);
                mIsAnchorScale = true;
            }
        } else {
            if (!mIsAnchorScale) {
                // the anchor point is out of imageview region bottom
                float translationX = newTouchValues[Matrix.MTRANS_X]
                    - event.getX() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_X]);
                if (mAnchorScaleFactor > 1.0f) {
                    mScaleAnchorX = (translationX / (1.0f - mAnchorScaleFactor));
                } else if (newTouchValues[Matrix.MSCALE_X] > 1.0f) {
                    mScaleAnchorX = (newTouchValues[Matrix.MTRANS_X] / (1.0f - newTouchValues[Matrix.MSCALE_X]));
                } else {
                    mScaleAnchorX = getWidth();
                }
                mScaleAnchorY = width;
                changeScaleValue(mAnchorScaleFactor, translationX, newTouchValues[Matrix.MTRANS_Y]
                    - event.getX() * (mAnchorScaleFactor - newTouchValues[Matrix.MSCALE_Y]));
                mIsAnchorScale = true;
            }
        }
        // Sits outside both branches, so the current scale is applied around the stored anchor on
        // every call.
        changeScaleValue(mScaleFactor, mScaleAnchorX * (1 - mScaleFactor), mScaleAnchorY * (1 - mScaleFactor));
    }

    /**
     * get the anchor point and anchor factor for zoom out
     */
    private int getAnchorEdge(float translationX, float translationY, float[] newTouchValues, MotionEvent event) {
        // Tests all four edges and keeps the one with the largest anchor scale, which is the edge
        // a shrinking zoom reaches first. Flags are 1 left, 2 top, 3 right, 4 bottom, and 0 when
        // no candidate exceeds 1.0.
        int anchorEdgeFlag = 0;
        float scaleFactor = 1.0f;
        float tempAnchor;
        if ((translationX > 0.0f || isFloatEqual(translationX, 0.0f)) && event.getX() > 0) {
            // Scale where the pointer-fixed left translation T - x*(s - S) becomes 0. Example: T =
            // -5, S = 1.21, x = 100 gives 1.16, so flag 1 is chosen.
            tempAnchor = (newTouchValues[Matrix.MTRANS_X] / event.getX() + newTouchValues[Matrix.MSCALE_X]);
            if (tempAnchor > 1.0f) {
                scaleFactor = tempAnchor;
                anchorEdgeFlag = 1;
            }
        }
        if ((translationY > 0.0f || isFloatEqual(translationY, 0.0f)) && event.getY() > 0) {
            tempAnchor = (newTouchValues[Matrix.MTRANS_Y] / event.getY() + newTouchValues[Matrix.MSCALE_Y]);
            if (tempAnchor > scaleFactor) {
                scaleFactor = tempAnchor;
                anchorEdgeFlag = 2;
            }
        }
        int imageViewWidth = getWidth();
        // The right edge lies at translationX + scale*width, so this holds when that edge would
        // end at or left of the view's right bound.
        if ((translationX + (mScaleFactor - 1.0f) * imageViewWidth < 0.0f
            || isFloatEqual(translationX + (mScaleFactor - 1.0f) * imageViewWidth, 0.0f))
            && event.getX() < imageViewWidth) {
            // Solves T - x*(s - S) + s*W = W for s, which is the scale at which the right edge
            // meets W. The bottom case below mirrors it with the height.
            tempAnchor = ((newTouchValues[Matrix.MTRANS_X] - imageViewWidth + event.getX() * newTouchValues[Matrix.MSCALE_X])
                / (event.getX() - imageViewWidth));
            if (tempAnchor > scaleFactor) {
                scaleFactor = tempAnchor;
                anchorEdgeFlag = 3;
            }
        }
        int imageViewHeight = getHeight();
        if ((translationY + (mScaleFactor - 1.0f) * imageViewHeight < 0.0f
            || isFloatEqual(translationY + (mScaleFactor - 1.0f) * imageViewHeight, 0.0f))
            && event.getY() < imageViewHeight) {
            tempAnchor = ((newTouchValues[Matrix.MTRANS_Y] - imageViewHeight + event.getY() * newTouchValues[Matrix.MSCALE_Y])
                / (event.getY() - imageViewHeight));
            if (tempAnchor > scaleFactor) {
                scaleFactor = tempAnchor;
                anchorEdgeFlag = 4;
            }
        }
        // Remains 1.0 when no edge qualifies, which zoomImageView also resets explicitly.
        mAnchorScaleFactor = scaleFactor;
        return anchorEdgeFlag;
    }

    /**
     * Builds layers in drawing order: the optional user background at index 0, then the animated
     * gradient, then the hover state list. getBackground relies on this order.
     */
    private LayerDrawable generateLayerDrawable(Drawable drawableBackground) {
        HwAnimatedGradientDrawable animatedGradientDrawable = new HwAnimatedGradientDrawable(getContext());
        StateListDrawable stateListDrawable = HnHoverUtil.getStateListDrawable(super.getContext(),
            4 * getContext().getResources().getDisplayMetrics().density, 117440512, null);
        LayerDrawable layerDrawable;
        if (drawableBackground == null) {
            Drawable[] drawables = {animatedGradientDrawable, stateListDrawable};
            layerDrawable = new LayerDrawable(drawables);
        } else {
            Drawable[] drawables = {drawableBackground, animatedGradientDrawable, stateListDrawable};
            layerDrawable = new LayerDrawable(drawables);
        }
        return layerDrawable;
    }

    protected HwCompoundEventDetector createCompoundEventDetector() {
        return new HwCompoundEventDetector(mContext);
    }

    protected OnZoomEventListener createOnZoomEventListener() {
        return new OnZoomEventListener() {
            @Override
            public boolean onZoom(float factor, MotionEvent event) {
                // The sign picks the direction, and a zero factor is ignored. The event is still
                // reported as consumed.
                if (!isFloatEqual(factor, 0f)) {
                    zoomImageView(factor > 0, event);
                }
                return true;
            }
        };
    }

    private void initDeviceDimensions(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From an Activity, the real metrics of the default display are read; other contexts fall
        // back to the resource display metrics.
        if (context instanceof Activity) {
            WindowManager wm = ((Activity) context).getWindowManager();
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            displayMetrics = this.getResources().getDisplayMetrics();
        }
        mDeviceDimensions[0] = displayMetrics.widthPixels;
        mDeviceDimensions[1] = displayMetrics.heightPixels;
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwImageView);
        boolean clipToOutline = array.getBoolean(R.styleable.HwImageView_hwClipToOutline,
            false);
        setClipToOutline(clipToOutline);
        // Read before mLayerDrawable exists, so this returns the raw background from XML rather
        // than a layer.
        Drawable customBackgroundDrawable = getBackground();
        isClickEffect = array.getBoolean(R.styleable.HwImageView_hwClickEffect, false);
        if (isClickEffect) {
            mLayerDrawable = generateLayerDrawable(customBackgroundDrawable);
            super.setBackground(mLayerDrawable);
        }
        if (clipToOutline) {
            if (customBackgroundDrawable != null) {
                // The outline follows the original background's shape. Without a background the
                // default outline provider is kept.
                setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        customBackgroundDrawable.getOutline(outline);
                    }
                });
            }
        }
        // Unknown or absent values fall back to 0, meaning no parallax.
        mParalaxStyleType = array.getInteger(R.styleable.HwImageView_hwParallaxStyle, 0);
        setParallaxStyleEffect(mParalaxStyleType);
        array.recycle();
    }

    private void initialise(Context context, AttributeSet attrs) {
        initDeviceDimensions(context);
        initTypedArray(context, attrs);
        // Has to precede createCompoundEventDetector, which builds the detector from mContext.
        mContext = context;
        mHwCompoundEventDetector = createCompoundEventDetector();
        mOnZoomListener = createOnZoomEventListener();
    }

    private boolean isFloatEqual(float a, float b) {
        // Absolute tolerance of 1e-6, used for both scale and pixel comparisons.
        return Math.abs(a - b) < 0.000001f;
    }

    @Override
    public Drawable getBackground() {
        if (mLayerDrawable == null) {
            return super.getBackground();
        } else {
            // Two layers means no user background was wrapped, so callers see null rather than an
            // effect layer.
            if (mLayerDrawable.getNumberOfLayers() == 2) {
                return null;
            }
            return mLayerDrawable.getDrawable(0);
        }
    }

    /**
     * Determine whether zoom is enabled
     *
     * @return true if zoom functionality is enabled, otherwise false
     */
    public boolean isOnZoomEnabled() {
        if (mHwCompoundEventDetector == null) {
            return false;
        }
        // Zoom counts as enabled only while the detector holds a listener.
        return mHwCompoundEventDetector.getOnZoomEventListener() != null;
    }

    /**
     * Handle the view attached to the window
     *
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mParalaxStyleType == 0) {
            removeScrollListener();
        } else {
            addScrollListener();
        }
        if (mDragDownTransition != null && mIsEnableMask) {
            mDragDownTransition.enableMask();
        }
        // Re-registers the listener with the detector based on its current state, after the
        // detector was told about the previous detach.
        setOnZoomEnabled(isOnZoomEnabled());
    }

    /**
     * Handle the view detached from the window
     *
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mHwCompoundEventDetector != null) {
            mHwCompoundEventDetector.onDetachedFromWindow();
        }
        removeScrollListener();
        super.onDetachedFromWindow();
    }

    /**
     * Apply parallax style transform to the views draw effect.
     * It is a callback when view redraws asking to draw
     *
     * @param canvas The canvas on which the background will be drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Without a drawable there is nothing to offset, so the parallax transform is skipped.
        if (mParalaxStyleType == 0 || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        if (mParalaxStyleType == 1 && mHwParallaxStyle != null) {
            // Position is read on every draw because scrolling changes it without a layout pass.
            getLocationInWindow(mViewLocations);
            mHwParallaxStyle.transform(this, canvas, mViewLocations, mDeviceDimensions);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // The detector gets first chance at the event; only events it does not consume reach the
        // base class.
        if (mHwCompoundEventDetector != null && mHwCompoundEventDetector.onGenericMotionEvent(event)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mHwCompoundEventDetector != null && mHwCompoundEventDetector.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHwCompoundEventDetector != null && mHwCompoundEventDetector.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // The animated hover icon is used only when no explicit pointer icon is set and the view
        // is clickable, enabled and has the click effect.
        if (getPointerIcon() == null && isClickable() && isEnabled() && isClickEffect) {
            return HnHoverUtil.getAnimateAnimationIcon(this,
                (int) (4 * getContext().getResources().getDisplayMetrics().density),
                (int) (4 * getContext().getResources().getDisplayMetrics().density),
                HnHoverUtil.getDefaultHoverColor(mContext), HnHoverUtil.getDefaultPressColor(mContext));
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    /**
     * Apply parallax style transform to the views draw effect.
     * It is a callback when window scrolls asking to draw
     *
     */
    @Override
    public void onScrollChanged() {
        // Invalidating triggers onDraw, which recomputes the window position for the parallax
        // transform.
        if (mParalaxStyleType != 0) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The drag-down transition consumes touches first when present.
        if (mDragDownTransition != null && mDragDownTransition.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void removeScrollListener() {
        if (mIsScrollListenerSet) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
            mIsScrollListenerSet = false;
        }
    }

    @Override
    public void setBackground(Drawable drawableBackground) {
        // With the click effect on, a new background is wrapped in a freshly built layer stack
        // instead of replacing the effect layers.
        if (mLayerDrawable == null) {
            super.setBackground(drawableBackground);
        } else {
            mLayerDrawable = generateLayerDrawable(drawableBackground);
            super.setBackground(mLayerDrawable);
        }
    }

    private void setParallaxStyleEffect(int paralaxStyleType) {
        // Detaches the previous style before any new one is created, so at most one style is
        // attached.
        if (mHwParallaxStyle != null) {
            mHwParallaxStyle.onDetachedFromImageView(this);
            mHwParallaxStyle = null;
        }
        if (paralaxStyleType == 0) {
            return;
        }
        if (paralaxStyleType == 1) {
            // Only type 1 creates a style; other non-zero types leave mHwParallaxStyle null, and
            // onDraw then skips the transform.
            mHwParallaxStyle = new HwVerticalOffsetStyle();
            mHwParallaxStyle.onAttachedToImageView(this);
        }
    }

    /**
     * Set zoom enabled or disabled
     *
     * @param enabled Whether zoom functionality should be enabled/disabled.
     */
    public void setOnZoomEnabled(boolean enabled) {
        if (mHwCompoundEventDetector == null) {
            return;
        }
        // Passing null unregisters zoom handling; the view itself is passed along with the
        // listener.
        mHwCompoundEventDetector.setOnZoomEventListener(this, enabled ? mOnZoomListener : null);
    }

    /**
     * zoom the image view in or out
     */
    private void zoomImageView(boolean isZoomInSwitch, MotionEvent event) {
        if (isZoomInSwitch) {
            // Steps stop once the next product would exceed 2.6: 1.1 to the tenth power is about
            // 2.594, and the eleventh is rejected.
            if (mScaleFactor * 1.1f > 2.6f) {
                return;
            }
            mScaleFactor *= 1.1f;
        } else {
            // Zooming out shrinks by 10%, for example 1.21 becomes 1.089.
            mScaleFactor -= mScaleFactor * 0.1f;
        }
        // Reads the current scale and translation before the new values are applied.
        Matrix touchMatrix = getMatrix();
        float[] newTouchValues = new float[9];
        touchMatrix.getValues(newTouchValues);

        float translationX = 0.0f;
        float translationY = 0.0f;
        // With pivot (0,0), translations can be computed directly from local coordinates.
        setPivotX(0);
        setPivotY(0);
        // Reaching 1.0 or less snaps back to the identity state and clears the anchor point.
        if (mScaleFactor < 1.0f || isFloatEqual(mScaleFactor, 1.0f)) {
            mScaleFactor = 1.0f;
            changeScaleValue(mScaleFactor, translationX, translationY);
            mScaleAnchorX = 0.0f;
            mScaleAnchorY = 0.0f;
            return;
        }
        // Keeps the pointer fixed: T - x*(s - S). Example: T = 0, S = 1, s = 1.1, x = 100 gives
        // -10, and -10 + 1.1*100 = 100.
        translationX = newTouchValues[Matrix.MTRANS_X]
            - event.getX() * (mScaleFactor - newTouchValues[Matrix.MSCALE_X]);
        translationY = newTouchValues[Matrix.MTRANS_Y]
            - event.getY() * (mScaleFactor - newTouchValues[Matrix.MSCALE_Y]);
        int imageViewWidth = getWidth();
        int imageViewHeight = getHeight();
        // Also stores mAnchorScaleFactor, which the anchor procedures read.
        int anchorFlag = getAnchorEdge(translationX, translationY, newTouchValues, event);

        if (anchorFlag == 1) {
            // the anchor point is out of imageview region left
            anchorZoomOutLeftTopProc(newTouchValues, event, true);
        } else if (anchorFlag == 2) {
            // the anchor point is out of imageview region top
            anchorZoomOutLeftTopProc(newTouchValues, event, false);
        } else if (anchorFlag == 3) {
            // the anchor point is out of imageview region right
            anchorZoomOutRightBottomProc(newTouchValues, event, imageViewWidth, true);
        } else if (anchorFlag == 4) {
            // the anchor point is out of imageview region bottom
            anchorZoomOutRightBottomProc(newTouchValues, event, imageViewHeight, false);
        } else {
            // No edge would move inside the bounds, so any earlier anchor is dropped and the
            // pointer-fixed translation is applied.
            mAnchorScaleFactor = 1.0f;
            mIsAnchorScale = false;
            changeScaleValue(mScaleFactor, translationX, translationY);
        }
    }
}
