/*
 * Shows a snackbar-style overlay window near the bottom of the screen with a message about turning
 * off dragging and one button that opens a drag settings screen. setNewRemind builds the message
 * into an OverlayInfo and posts mShowUITask on the main thread. That task adds the root
 * FrameLayout to the WindowManager through attachWindow, then fills the snackbar content and plays
 * the enter animation once the window is attached. A TimeoutHandler with a 6000 ms default runs
 * animateOut when it fires. Touch, swipe, close and configuration callbacks from the snackbar
 * restart, cancel or end the display, and hideImmediate removes the window and cancels the
 * timeout.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.GlobalContext;
import com.hihonor.hntransgate.ui.settings.utils.TimeoutHandler;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hnsnackbar.widget.HnSnackBarContentLayout;
import com.hihonor.uikit.hnsnackbar.widget.HnSnackBarUtil;
import com.hihonor.uikit.hwbutton.widget.HwButton;

public class DragSettingShowController implements HnSnackBarContentLayout.Callback {

    /**
     * Static, so it is shared by every instance: set true when content is added to the root view,
     * and set false only when hideImmediate actually removes an attached root view.
     */
    private static volatile boolean sIsShowing = false;

    /**
     * The handler will update screen when data is ready.
     */
    private final Handler mMainHandler;

    /**
     * The handler will analysis clip data in background.
     */
    private final Handler mBackgroundHandler;

    /**
     * The WindowManager used to show the overlay.
     */
    private final WindowManager mWindowManager;

    /**
     * The current window layout params.
     */
    private final LayoutParams mWindowLayoutParams;

    /**
     * The overlay root view.
     */
    private final FrameLayout mRootView;


    /**
     * The entry animator.
     */
    private Animator mEnterAnimator;

    /**
     * The exit animation.
     */
    private Animator mExitAnimator;

    /**
     * Whether we should ignore onAttach calls.
     */
    private boolean mBlockAttach = false;

    /**
     * The context that create the object.
     */
    private final Context mContext;


    /**
     * The delay controller.
     */
    private final TimeoutHandler mTimeoutHandler;

    /**
     * Linear timing for both alpha fades, in and out.
     */
    private final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * Decelerating timing for the 0.8 to 1.0 scale-up in the enter animation.
     */
    final TimeInterpolator linearoutSlowIterpolator = new LinearOutSlowInInterpolator();

    /**
     * Volatile because mAnalysisClipDataTask writes it on the background handler's thread while
     * mShowUITask reads it on the main thread.
     */
    private volatile OverlayInfo mOverlayInfo;

    /**
     * Recreated by every addOverlayIntoWindow call; the root view holds only the newest instance.
     */
    private HnSnackBarContentLayout mOverlayView;

    /**
     * Inflate overlay into window and update display data.
     */
    private final Runnable mShowUITask = new Runnable() {
        @Override
        public void run() {
            // With no pending info, the overlay is removed instead of shown.
            if (mOverlayInfo != null) {
                // We just have new remind, item may have changed then we need recreate it.
                withWindowAttached(runUIImmediately -> {
                    mRootView.announceForAccessibility(
                            mOverlayInfo.message);
                    addOverlayIntoWindow();
                    if (mEnterAnimator == null || !mEnterAnimator.isRunning()) {
                        animateIn();
                    }
                });
                // Each reminder restarts the countdown to animateOut.
                mTimeoutHandler.resetTimeout();
                // Also cancels a running exit fade, so a reminder that arrives during fade-out
                // keeps the window instead of removing it.
                attachWindow();
            } else {
                hideImmediate();
            }
        }
    };


    /**
     * Analysis clip data in background.
     */
    private final Runnable mAnalysisClipDataTask = new Runnable() {
        @Override
        public void run() {
            // Info that is already on screen is not replaced. setNewRemind installs a fresh
            // OverlayInfo with showStatus false, so this return only applies until that happens.
            if (mOverlayInfo != null && mOverlayInfo.showStatus) {
                return;
            }
            OverlayInfo overlayInfo = new OverlayInfo();
            // The drag_app_manager string is substituted into the turn_off_drag format string.
            overlayInfo.message = String.format(
                    mContext.getString(R.string.turn_off_drag),
                    mContext.getString(R.string.drag_app_manager));
            mOverlayInfo = overlayInfo;
            // Removing before posting leaves at most one pending show task on the main queue.
            mMainHandler.removeCallbacks(mShowUITask);
            mMainHandler.post(mShowUITask);
        }
    };

    /**
     * The flag is true when the root view was already attached and false when the action runs from
     * the attach listener.
     */
    private interface WindowAttachedRunnable {
        void run(boolean immediate);
    }

    private static class OverlayInfo {
        CharSequence message;

        public boolean showStatus = false;
    }


    public DragSettingShowController(Context context, TimeoutHandler timeoutHandler) {
        mContext = context;
        mWindowManager = context.getSystemService(WindowManager.class);
        mTimeoutHandler = timeoutHandler;
        // Default of 6000 ms between the last reset and the automatic fade-out.
        mTimeoutHandler.setDefaultTimeoutMillis(6000);
        mMainHandler = new Handler(Looper.getMainLooper());
        mBackgroundHandler = GlobalContext.getBackgroundHandler();
        // A non-focusable application overlay that lets touches outside it pass through to other
        // windows and is also shown over the lock screen.
        mWindowLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0,
                LayoutParams.TYPE_APPLICATION_OVERLAY,
                LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_FULLSCREEN
                        | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        mWindowLayoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        mWindowLayoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        // With no inset types fitted, the system does not move the window for the bars;
        // calculateYOffset adds that spacing by hand instead.
        mWindowLayoutParams.setFitInsetsTypes(0);
        // With bottom gravity, y is measured upward from the bottom edge.
        mWindowLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.setTitle(DragSettingShowController.class.getSimpleName());
        mRootView = new FrameLayout(context);
        // The countdown ends in the animated exit, not in an immediate removal.
        mTimeoutHandler.setOnTimeoutRunnable(() -> animateOut());
        // No countdown runs until a reminder is shown.
        mTimeoutHandler.cancelTimeout();
    }

    /**
     * Add overlay into window and display.
     */
    private void addOverlayIntoWindow() {
        // A new content view is made for each display; removeAllViews below drops the previous one
        // so the root holds exactly one child.
        mOverlayView = new HnSnackBarContentLayout(mContext);
        // Marks the info as displayed, which makes mAnalysisClipDataTask leave it alone.
        mOverlayInfo.showStatus = true;
        sIsShowing = true;
        mOverlayView.setCallback(this);
        mOverlayView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        fillOverlayInfo(mOverlayView);
        mRootView.removeAllViews();
        mRootView.addView(mOverlayView);
        TextView textView = new TextView(mContext);
    }

    /**
     * Animate in the overlay.
     */
    private void animateIn() {
        // A new AnimatorSet is built for each entry.
        mEnterAnimator = getEnterAnimation();
        mEnterAnimator.start();
    }

    /**
     * Animate out overlay window.
     */
    private void animateOut() {
        // Timeout, close and edit click can each request an exit; a second request while the fade
        // runs is ignored.
        if (mExitAnimator != null && mExitAnimator.isRunning()) {
            return;
        }
        Animator animator = getExitAnimation();
        animator.addListener(new AnimatorListenerAdapter() {
            // attachWindow cancels the exit when a new reminder arrives. An Animator still calls
            // onAnimationEnd after a cancel, and this flag stops that end call from removing the
            // window.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!mCancelled) {
                    hideImmediate();
                }
            }
        });
        mExitAnimator = animator;
        mExitAnimator.start();
    }

    private int calculateWidth() {
        return HnSnackBarUtil.calculateSuggestWidth(mContext);
    }

    /**
     * Calculate the y offset of the overlay window above the bottom insets.
     *
     * @return The y offset to apply.
     */
    private int calculateYOffset() {
        // 64 dp rounded to pixels; for example, density 3.0 gives 192.5, which becomes 192.
        final int defaultBottomMargin = (int) ((mContext.getResources().getDisplayMetrics().density
                * 64) + 0.5f);
        WindowInsets windowInsets =
                mWindowManager.getCurrentWindowMetrics().getWindowInsets();
        Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
        DisplayCutout water = windowInsets.getDisplayCutout();
        int waterHeight = (water == null ? 0 : water.getWaterfallInsets().bottom);
        // Takes the largest of the navigation bar inset, the waterfall cutout bottom inset and 64
        // dp. With a 126 px navigation bar, no waterfall and density 3.0, the result is 192.
        int navigationHeight = Math.max(
                Math.max(navigationBarInsets.bottom, waterHeight), defaultBottomMargin);
        int paddingTop = HnSnackBarUtil.getContentPaddingVertical(mContext);
        // The snackbar's vertical padding is subtracted so the visible card, not its padding, sits
        // at that distance. With a padding of 24, y would be 168.
        return navigationHeight - paddingTop;
    }

    private void fillOverlayInfo(HnSnackBarContentLayout overlayView) {
        if (mOverlayInfo == null) {
            Log.e("DragSettingShowController", "mOverlayInfo is null");
            return;
        }
        if (overlayView == null) {
            Log.e("DragSettingShowController", "overlayView is null");
            return;
        }
        TextView main = overlayView.getMessageView();
        main.setText(mOverlayInfo.message);
        // The snackbar's first action button is made visible and becomes the go-to-settings
        // button.
        HwButton second = overlayView.getFirstActionView();
        second.setVisibility(View.VISIBLE);
        second.setText(R.string.go_to_setting);
        second.setContentDescription(
                mContext.getString(R.string.go_to_setting));
        second.setOnClickListener(v -> onEditClick());
    }

    private Animator getEnterAnimation() {
        // Fade from 0 to 1 and scale from 0.8 to 1 run together over 150 ms.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        alphaAnimator.addUpdateListener(
                animation -> mRootView.setAlpha((float) animation.getAnimatedValue()));
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f);
        scaleAnimator.setInterpolator(linearoutSlowIterpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mRootView.setScaleX(scale);
                mRootView.setScaleY(scale);
            }
        });

        AnimatorSet enterAnimator = new AnimatorSet();
        enterAnimator.playTogether(alphaAnimator, scaleAnimator);
        enterAnimator.setDuration(150L);
        enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRootView.setAlpha(1.0f);
                mRootView.setScaleX(1.0f);
                mRootView.setScaleY(1.0f);
                mTimeoutHandler.resetTimeout();
            }
        });
        return enterAnimator;
    }

    private Animator getExitAnimation() {
        // A 75 ms fade only; the window is removed by the end listener that animateOut adds.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setInterpolator(LINEAR_INTERPOLATOR);
        animator.addUpdateListener(
                animation -> mRootView.setAlpha((float) animation.getAnimatedValue()));
        animator.setDuration(75L);
        return animator;
    }

    /**
     * Clear all data need cleared.
     */
    public void clearWhenHide() {
        // Stops a pending timeout so animateOut does not run after the overlay is gone.
        mTimeoutHandler.cancelTimeout();
    }

    /**
     * Hide overlay immediately and release all related resources.
     */
    public void hideImmediate() {
        // Only an attached root view is removed; this guards against removing a view the window
        // manager does not hold.
        if (mRootView.isAttachedToWindow()) {
            mWindowManager.removeViewImmediate(mRootView);
            sIsShowing = false;
        }
        clearWhenHide();
    }

    @Override
    public void onCloseClick() {
        animateOut();
    }

    private void onEditClick() {
        // An explicit component in another package.
        ComponentName componentName = new ComponentName(
                "com.hihonor.hnmagicportal",
                "com.hihonor.hntransgate.ui.settings.ui.DragManagerSettingActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.getApplicationContext().startActivity(intent);
        } catch (Exception exception) {
            // A failed launch is logged by exception class only, and the overlay still animates
            // out.
            Log.e("DragSettingShowController",
                    "Exception: " + exception.getClass().getName());
        }
        animateOut();
    }

    @Override
    public void onConfigurationChange(Configuration newConfig) {
        // Width and y offset were computed for the old configuration, so the overlay is removed
        // without animation.
        hideImmediate();
    }

    @Override
    public void onReleaseTouch() {
        // Pairs with onTouch: the countdown stops while a finger is down and restarts when it
        // lifts.
        mTimeoutHandler.resetTimeout();
    }

    @Override
    public void onSwipe(float velocity) {
        // The countdown is stopped so animateOut does not compete with the slide-off.
        mTimeoutHandler.cancelTimeout();
        mRootView.animate()
                .translationX(velocity > 0 ? mRootView.getWidth() : -mRootView.getWidth())
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        hideImmediate();
                        // Translation is reset after removal so the next display starts in place.
                        mRootView.setTranslationX(0f);
                    }
                })
                .start();
    }

    @Override
    public void onTouch() {
        mTimeoutHandler.cancelTimeout();
    }

    public void setNewRemind() {
        // Queues the background build and also builds and posts the same message directly on the
        // main handler. The background copy returns early once this info has been displayed.
        mTimeoutHandler.cancelTimeout();
        mBackgroundHandler.removeCallbacks(mAnalysisClipDataTask);
        mBackgroundHandler.post(mAnalysisClipDataTask);
        OverlayInfo overlayInfo = new OverlayInfo();
        overlayInfo.message = String.format(
                mContext.getString(R.string.turn_off_drag),
                mContext.getString(R.string.drag_app_manager));
        mOverlayInfo = overlayInfo;
        mMainHandler.removeCallbacks(mShowUITask);
        mMainHandler.post(mShowUITask);
    }

    /**
     * Convenient method to do something when window is attached to system.
     */
    private void withWindowAttached(DragSettingShowController.WindowAttachedRunnable action) {
        // The action runs now if the root view is attached, or once from a one-shot listener that
        // removes itself.
        if (mRootView.isAttachedToWindow()) {
            action.run(true);
        } else {
            mRootView.getViewTreeObserver().addOnWindowAttachListener(
                    new ViewTreeObserver.OnWindowAttachListener() {
                        @Override
                        public void onWindowAttached() {
                            // Also releases the attach guard set in attachWindow.
                            mBlockAttach = false;
                            mRootView.getViewTreeObserver().removeOnWindowAttachListener(this);
                            action.run(false);
                        }

                        @Override
                        public void onWindowDetached() {
                        }
                    });
        }
    }

    /**
     * Attach the overlay root view to the window.
     * <p>
     * Should be called on main thread.
     */
    public void attachWindow() {
        // Cancelling the exit animation keeps the window when a new reminder arrives during
        // fade-out.
        if (mExitAnimator != null && mExitAnimator.isRunning()) {
            mExitAnimator.cancel();
        }
        // Attachment completes asynchronously after addView, so mBlockAttach stops a second
        // addView of the same view in that gap.
        if (mRootView.isAttachedToWindow() || mBlockAttach) {
            return;
        }
        mBlockAttach = true;
        // Offset and width are computed again on each attach.
        mWindowLayoutParams.y = calculateYOffset();
        mWindowLayoutParams.width = calculateWidth();
        mWindowManager.addView(mRootView, mWindowLayoutParams);
        mRootView.requestApplyInsets();
        // When insets change, for example when the navigation bar appears, y is recomputed and the
        // layout is updated only if the value differs.
        mRootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int oldY = mWindowLayoutParams.y;
                int newY = calculateYOffset();
                if (newY != oldY) {
                    mWindowLayoutParams.y = newY;
                    mWindowManager.updateViewLayout(mRootView, mWindowLayoutParams);
                }
                return insets;
            }
        });
        mRootView.getViewTreeObserver()
                .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        // Once attached, the guard is released so a later attach after removal can
                        // proceed.
                        mBlockAttach = false;
                        mRootView.getViewTreeObserver().removeOnWindowAttachListener(this);
                    }

                    @Override
                    public void onWindowDetached() {
                    }
                });
    }
}
