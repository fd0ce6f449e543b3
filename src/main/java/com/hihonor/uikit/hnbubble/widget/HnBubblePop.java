/*
 * Shows a bubble view inside a popup window placed relative to an anchor view, and grows the
 * window so the bubble's shadow fits around it. The bubble is wrapped in a padded FrameLayout that
 * becomes the content of an HnBubbleWindow. show() sizes and places that window and attaches a
 * layout listener to the anchor so the window follows layout changes. Closing always goes through
 * dismiss(), including requests raised by the window itself, and dismissBubble() closes the window
 * and clears state. mIsShowing and mIsStartDismiss keep show and dismiss from running twice.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnbubble.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.reflect.Field;

/**
 * Bubble shown in a popup window anchored to a view.
 *
 */
public abstract class HnBubblePop extends HnBubbleFrameLayout {
    private static final String TAG = "HnBubblePop";

    private static final float DEFAULT_BUBBLE_ALPHA = 0.72F;

    private static final int BUBBLE_WINDOW_BLUR_API_LEVEL = 34;

    private Context mContext;

    private FrameLayout mFrameLayout;

    private HnBubbleWindow mHnBubbleWindow;

    /**
     * True from a successful show() until dismissBubble() runs; guards show, dismiss and the
     * window's own dismiss requests.
     */
    private boolean mIsShowing;

    /**
     * Set when dismiss() starts and cleared by dismissBubble() or a new show(), so a second
     * dismiss() during a delayed close is ignored.
     */
    private boolean mIsStartDismiss;

    /**
     * The mPopShadow fields copy the base shadow values while shadows are enabled and are zero
     * otherwise; they feed both the frame padding and the window size and offset.
     */
    private int mPopShadowElevation;

    private int mPopShadowOffsetX;

    private int mPopShadowOffsetY;

    private int mLeftOffset;

    private int mTopOffset;

    private int mBubbleWindowHeight;

    private int mBubbleWindowWidth;

    private FrameLayout.LayoutParams mLayoutParams;

    private OnBubbleDismissListener mOnDismissListener;

    /**
     * Used to post the delayed window close in dismiss().
     */
    private Handler mHandler = new Handler();

    private Runnable mDismissDelayRunnable;

    private Runnable mShowDelayRunnable;

    private Runnable mDismissRunnable;

    private View.OnLayoutChangeListener mOnLayoutChangedListener;

    /**
     * Construct bubble pop with content layout id.
     *
     * @param context context
     * @param layoutId bubble content layout id, it will get view object from xml by this id.
     */
    public HnBubblePop(Context context, int layoutId) {
        this(context, null);
        // The field is set and the layout inflated only after the chained constructor has already
        // built the wrapper frame and window.
        mLayoutId = layoutId;
        inflateBubbleLayout();
    }

    /**
     * Construct bubble pop with attrs.
     *
     * @param context context
     * @param attrs style attr
     */
    public HnBubblePop(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBubbleStyle);
    }

    /**
     * Construct bubble pop with default attr style id.
     *
     * @param context context need.
     * @param attrs attribute set
     * @param defStyleAttr attr style id
     */
    public HnBubblePop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initBubblePop();
    }

    @Override
    protected void setBubbleAlpha(float alpha) {
        // The background alpha is always the fixed default, whatever alpha is passed; the argument
        // only goes to the base class and, when blur is on, to the wrapping frame.
        setBackgroundAlpha(DEFAULT_BUBBLE_ALPHA);
        super.setBubbleAlpha(alpha);
        if (getBlurStatus()) {
            mFrameLayout.setAlpha(alpha);
        }
    }

    /**
     * Set bubble pop shadow level and update the pop shadow padding.
     *
     * @param shadowLevel shadow level
     * @return this instance
     */
    @Override
    public HnBubbleFrameLayout setShadowLevel(int shadowLevel) {
        super.setShadowLevel(shadowLevel);
        // The pop values are refreshed before the padding, because setShadowPadding() reads them.
        setPopShadowParams();
        setShadowPadding();
        return this;
    }

    /**
     * Set bubble pop shadow show or hide.
     *
     * @param isShowShadow show shadow or hide
     * @return this instance
     */
    @Override
    public HnBubbleFrameLayout setShowShadow(boolean isShowShadow) {
        super.setShowShadow(isShowShadow);
        setPopShadowParams();
        setShadowPadding();
        return this;
    }

    /**
     * Get bubble actual show shadow elevation level.
     *
     * @return shadow elevation level
     */
    public int getPopShadowElevation() {
        return mPopShadowElevation;
    }

    private void initBubblePop() {
        // The frame must exist before setShadowLevel(1), because the overridden setter pads
        // mFrameLayout.
        mFrameLayout = new FrameLayout(mContext);
        mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mFrameLayout.setLayoutParams(mLayoutParams);
        setShadowLevel(1);
        mFrameLayout.addView(this);
        mHnBubbleWindow = new HnBubbleWindow(mFrameLayout, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        mHnBubbleWindow.setAnimationStyle(0);
        mHnBubbleWindow.setClippingEnabled(false);
        // The window's dismiss() only calls this listener, so outside touches and similar requests
        // go through dismiss() and its animation delay instead of closing the window at once.
        mHnBubbleWindow.setOnBubbleDismissListener(new HnBubbleWindow.OnBubbleDismissListener() {
            @Override
            public void onDismiss() {
                if (mIsShowing) {
                    dismiss();
                }
            }
        });

        mDismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissBubble();
                removeCallbacks(this);
            }
        };

        mDismissDelayRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
                removeCallbacks(this);
            }
        };


        mShowDelayRunnable = new Runnable() {
            @Override
            public void run() {
                show();
                removeCallbacks(this);
            }
        };
    }

    private void setPopShadowParams() {
        if (mIsShadowEnabled) {
            mPopShadowElevation = mShadowElevation;
            mPopShadowOffsetX = mShadowOffsetX;
            mPopShadowOffsetY = mShadowOffsetY;
        } else {
            mPopShadowElevation = 0;
            mPopShadowOffsetX = 0;
            mPopShadowOffsetY = 0;
        }
    }

    /**
     * Show bubble pop at the anchor view, sized and offset to include the shadow.
     */
    @Override
    public void show() {
        // A show is refused while the bubble is already visible or its show animation is still
        // running.
        if (mIsShowing || mContext == null || isShowAnimRunning()) {
            HnLogger.error(TAG, "bubble is showing or context is null");
            return;
        }
        if (mAnchorView == null) {
            HnLogger.error(TAG, "the anchor view is null");
            return;
        }

        if (!isCanShowBubble()) {
            return;
        }

        updateBubbleLayout(false);
        // The window is the bubble size plus the elevation on each side; for example, mWidth 200
        // and elevation 10 give a window 220 wide.
        mBubbleWindowWidth = mWidth + mPopShadowElevation * 2;
        mBubbleWindowHeight = mHeight + mPopShadowElevation * 2;
        mHnBubbleWindow.setWidth(mBubbleWindowWidth);
        mHnBubbleWindow.setHeight(mBubbleWindowHeight);
        // The window moves left by the frame's left padding so the bubble itself lands at
        // mBubblePopOffsetX; with elevation 10 and shadow offset X 2 the padding is 8, so an
        // offset of 50 becomes 42.
        mLeftOffset = mBubblePopOffsetX - (mPopShadowElevation - mPopShadowOffsetX);
        mTopOffset = mBubbleOffsetY - (mPopShadowElevation - mPopShadowOffsetY);
        mHnBubbleWindow.showAtLocation(mAnchorView, Gravity.TOP
                | Gravity.LEFT, mLeftOffset, mTopOffset);
        mIsShowing = true;
        mIsStartDismiss = false;
        // Each layout change of the anchor is handled in a posted task that either dismisses the
        // bubble when it can no longer be shown or recomputes the size and offsets the same way as
        // above and updates the window in place.
        mOnLayoutChangedListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                post(() -> {
                    if (!isCanShowBubble()) {
                        dismiss();
                        return;
                    }
                    updateBubbleLayout(false);
                    mBubbleWindowWidth = mWidth + mPopShadowElevation * 2;
                    mBubbleWindowHeight = mHeight + mPopShadowElevation * 2;
                    mLeftOffset = mBubblePopOffsetX
                            - (mPopShadowElevation - mPopShadowOffsetX);
                    mTopOffset = mBubbleOffsetY - (mPopShadowElevation - mPopShadowOffsetY);
                    mHnBubbleWindow.update(mLeftOffset, mTopOffset, mBubbleWindowWidth,
                            mBubbleWindowHeight);
                });
            }
        };
        // This listener is removed again in dismissBubble().
        mAnchorView.addOnLayoutChangeListener(mOnLayoutChangedListener);

        disablePopupWindowAnimation();

        doBlurEffect();

        // The base show runs last, after the window is on screen and the blur has been set up.
        super.show();
    }

    private void disablePopupWindowAnimation() {
        // This message is logged when the privateFlags field is missing; the other caught failures
        // replace it with their own text.
        String exceptionInfo = "no privateFlags field";
        try {
            mHnBubbleWindow.getClass().getSuperclass();
            // The root view's layout params are the popup window's WindowManager params, so the
            // window must already be shown, which show() ensures by calling this after
            // showAtLocation.
            View contentView = mHnBubbleWindow.getContentView().getRootView();
            if (contentView != null) {
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) contentView
                        .getLayoutParams();
                Field attachInfoField = windowParams.getClass().getField("privateFlags");
                attachInfoField.setAccessible(true);
                int privateFlags = (int) attachInfoField.get(windowParams);
                // One bit is ORed into the existing private flags and written back through
                // reflection; the other bits are kept.
                privateFlags = privateFlags | 0x40;
                attachInfoField.set(windowParams, privateFlags);
            }
            return;
        } catch (IllegalAccessException e) {
            exceptionInfo = "illegal access";
        } catch (ClassCastException e) {
            exceptionInfo = "can not cast to WindowManager.LayoutParams";
        } catch (NoSuchFieldException e) {
            // logged below with the default message
        }
        HnLogger.warning(TAG, exceptionInfo);
    }

    /**
     * Dismiss bubble pop.
     */
    @Override
    public void dismiss() {
        // Dismissing a bubble that is not showing only logs an error.
        if (!mIsShowing || mContext == null) {
            HnLogger.error(TAG, "the bubble is not displayed or the context is null");
            return;
        }

        if (mIsStartDismiss || isDismissAnimRunning()) {
            HnLogger.warning(TAG, "the bubble is dismissing");
            return;
        }

        mIsStartDismiss = true;
        // With a show animation the window stays open for mAnimDuration before mDismissRunnable
        // closes it; without one it closes at once.
        if (mIsShowAnim) {
            mHandler.postDelayed(mDismissRunnable, mAnimDuration);
        } else {
            dismissBubble();
        }

        super.dismiss();
    }

    private void dismissBubble() {
        // dismissWindow() calls PopupWindow.dismiss() directly, skipping the override that would
        // route back into dismiss().
        mHnBubbleWindow.dismissWindow();
        mIsShowing = false;
        mIsStartDismiss = false;
        if (mAnchorView != null && mOnLayoutChangedListener != null) {
            mAnchorView.removeOnLayoutChangeListener(mOnLayoutChangedListener);
        }
        // The listener fires only after the window is closed and the state is reset.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismissed();
        }
    }

    /**
     * Get bubble pop window.
     *
     * @return HnBubbleWindow
     */
    public HnBubbleWindow getBubbleWindow() {
        return mHnBubbleWindow;
    }

    /**
     * Set bubble pop outside touchable.
     *
     * @param touchable true that can be touched.
     * @return HnBubblePop
     */
    public HnBubblePop setOutsideTouchable(boolean touchable) {
        mHnBubbleWindow.setOutsideTouchable(touchable);
        return this;
    }

    /**
     * Set bubbles to get focus.
     *
     * @param focusable true to get focus
     * @return HnBubblePop
     */
    public HnBubblePop setBubbleFocusable(boolean focusable) {
        mHnBubbleWindow.setFocusable(focusable);
        return this;
    }

    /**
     * Whether the bubble is showing.
     *
     * @return boolean
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    private void setShadowPadding() {
        // The left and top padding are elevation minus offset and the right and bottom are
        // elevation plus offset, so the total is twice the elevation on each axis, matching the
        // extra window size set in show(); for example, elevation 10 and offset X 2 give 8 left
        // and 12 right.
        mFrameLayout.setPadding(mPopShadowElevation - mPopShadowOffsetX,
                mPopShadowElevation - mPopShadowOffsetY,
                mPopShadowElevation + mPopShadowOffsetX,
                mPopShadowElevation + mPopShadowOffsetY);
    }

    /**
     * Bubble dismiss listener.
     */
    public interface OnBubbleDismissListener {
        /**
         * When bubble disappeared call back.
         */
        void onDismissed();
    }

    /**
     * Set bubble dismiss listener.
     *
     * @param onDismissListener dismiss listener
     */
    public void setOnBubbleDismissListener(OnBubbleDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * set whether to use window blur effect.
     *
     * @param isBlur true is use window blur.
     */
    public void setWindowBlurEnable(boolean isBlur) {
        // With no window, blur is switched off. In the theme-package case and the unsupported case
        // below, the method returns and leaves the current blur status as it is.
        if (mHnBubbleWindow == null) {
            setBlurStatus(false);
            return;
        }
        if (HnBlurSwitch.isPackageInTheme(mContext.getResources(), mContext.getPackageName())) {
            HnLogger.error(TAG, "doBlurEffect: Package in theme");
            return;
        }
        // The blur feature check is a reflective static call; any result other than Boolean true,
        // or an SDK level below 34, counts as unsupported.
        Object value = HwReflectUtil.callMethod(null, "getBlurFeatureEnabled", null, null,
                "com.hihonor.android.view.WindowManagerEx");
        if (!(value instanceof Boolean) || !(boolean) value
                || Build.VERSION.SDK_INT < BUBBLE_WINDOW_BLUR_API_LEVEL) {
            HnLogger.error(TAG, "Currently supported versions are : "
                    + BUBBLE_WINDOW_BLUR_API_LEVEL + " Device version is : " + Build.VERSION.SDK_INT);
            HnLogger.error(TAG, "setWindowBlurEnable:Get PopupWindow's window blur ability fail");
            return;
        }
        setBlurStatus(isBlur);
    }

    private void doBlurEffect() {
        // Without a bubble path no blur outline can be set, so no blur setup or background change
        // is made.
        if (getBubblePath() == null) {
            HnLogger.error(TAG, "doBlurEffect: Set blur outline failed");
            return;
        }
        // The outline path, blur switch and corner radius are set through static ViewEx methods
        // called by reflection, with this view as the target; blur is enabled or disabled
        // according to getBlurStatus().
        HwReflectUtil.callMethod(null, "setOutlinePath", new Class<?>[]{View.class, Path.class},
                new Object[]{this, getBubblePath()}, "com.hihonor.android.view.ViewEx");
        HwReflectUtil.callMethod(null, "setBlurEnabled", new Class<?>[]{View.class, boolean.class},
                new Object[]{this, getBlurStatus()}, "com.hihonor.android.view.ViewEx");
        HwReflectUtil.callMethod(null, "setBlurCornerRadius",
                new Class<?>[]{View.class, int.class, int.class},
                new Object[]{this, getBubbleRadius(), getBubbleRadius()},
                "com.hihonor.android.view.ViewEx");
        // The background is replaced with the default corner drawable after the blur calls.
        setBackground(mContext.getResources().getDrawable(R.drawable
                .hnbubble_imageview_default_corner, null));
    }

}
