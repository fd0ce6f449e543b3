/*
 * Shows a full-screen overlay where the user circles part of the screen. A circle-drawing view and
 * a tips banner are added as separate windows through the WindowManager, over the activity's own
 * layout, whose sidebar view animates a copy of the bitmap held by AppClipService. When the circle
 * gesture ends, the Gesture is sent to MagicPortalServiceActivity by an explicit intent. If the
 * transgate_switch system setting is off, onCreate only shows a dialog that offers to turn it on
 * and finishes when the dialog closes. The activity finishes on a configuration change, on screen
 * off or when the user leaves, and onDestroy removes the added windows and unregisters the screen
 * receiver.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.RoundedCorner;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.AppClipService;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.MagicPortalCircleView;
import com.hihonor.hntransgate.update.MarketUpdate;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.dorbebex.mage.effects.hnmagicsidebareffect.MagicSidebar;

/**
 * 魔法岛原子能力Activity
 */
public class AtomicMagicPortalActivity extends Activity {
    private MagicPortalCircleView mMagicPortalCircleView;
    /**
     * Set only on the switch-on path of onCreate, for later use by onBackPressed.
     */
    private Window window;
    private MagicSidebar mMagicSidebar;
    private View mCircleTipsLayout;
    /**
     * Assigned in addMagicPortalCircleView; the tips window and getCornerRadius both depend on
     * that method having run first.
     */
    private WindowManager windowManager;
    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Inflates the tips banner and adds it as its own translucent window, centred horizontally and
     * offset down by the status bar height. The window is wrap-content sized and cannot take
     * focus.
     */
    private void addMagicPortalCircleTipsView() {
        mCircleTipsLayout = LayoutInflater.from(this).inflate(R.layout.magic_portal_circle_tips_layout, null);
        WindowManager.LayoutParams circleTipsLayoutParams = new WindowManager.LayoutParams();
        circleTipsLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        circleTipsLayoutParams.x = 0;
        int statusBarHeight = CommonUtils.getStatusBarHeight(this);
        circleTipsLayoutParams.y = statusBarHeight;
        circleTipsLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        circleTipsLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        circleTipsLayoutParams.format = PixelFormat.TRANSLUCENT;
        circleTipsLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // Lets the window extend into display cutout areas instead of being kept out of them.
        circleTipsLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;

        mCircleTipsLayout.setLayoutParams(circleTipsLayoutParams);
        // Requests a stable fullscreen, immersive-sticky layout, keeping whatever system UI flags
        // the view already reports.
        mCircleTipsLayout.setSystemUiVisibility(
            mCircleTipsLayout.getWindowSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The window manager is null unless addMagicPortalCircleView ran earlier; in that case the
        // banner is inflated but never shown.
        if (windowManager != null) {
            windowManager.addView(mCircleTipsLayout, circleTipsLayoutParams);
        }
    }

    /**
     * Creates the circle-drawing view, adds it as a match-parent translucent window that cannot
     * take focus, then registers its callbacks.
     */
    private void addMagicPortalCircleView() {
        Log.i("AtomicMagicPortalActivity", "addMagicPortalCircleView");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mMagicPortalCircleView = new MagicPortalCircleView(this);
        // A freshly created view is not attached, so in practice this only guards against a
        // missing window manager.
        if (!mMagicPortalCircleView.isAttachedToWindow() && windowManager != null) {
            WindowManager.LayoutParams circleViewLayoutParams = new WindowManager.LayoutParams();
            circleViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            circleViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            circleViewLayoutParams.format = PixelFormat.TRANSLUCENT;
            circleViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            circleViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            windowManager.addView(mMagicPortalCircleView, circleViewLayoutParams);
        }
        mMagicPortalCircleView.setCircleViewListener(new MagicPortalCircleView.CircleViewListener() {
            @Override
            public void fadeOut() {
                // The listener is set before the tips banner is created in onCreate, hence the
                // null check.
                if (mCircleTipsLayout != null) {
                    addTipsViewFadeOutAnimation(mCircleTipsLayout);
                }
            }

            @Override
            public void onCircleEnd(Gesture gesture) {
                // Targets the service activity by explicit component and passes the drawn Gesture,
                // the string "6" as startFrom, and this package as the circle source.
                Intent intent = new Intent();
                intent.setComponent(
                    new ComponentName("com.hihonor.hnmagicportal", "com.hihonor.hntransgate.ui.settings.ui.MagicPortalServiceActivity"));
                intent.putExtra("hnmagicportal.gesture", gesture);
                intent.putExtra("startFrom", "6");
                intent.putExtra("circleFromPackageName", "com.hihonor.hnmagicportal");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AtomicMagicPortalActivity.this.startActivity(intent);
                // Replaces the default transition with the fade pair used for this flow.
                AtomicMagicPortalActivity.this.overridePendingTransition(R.anim.fade_in_atomic, R.anim.fade_out_atomic);
            }
        });
    }

    /**
     * Sets up the sidebar found in the activity layout, so it needs setContentView to have run. It
     * receives the screenshot, the screen corner radii and a size, then starts its animation.
     */
    private void addMagicSideBarView() {
        Log.i("AtomicMagicPortalActivity", "addMagicSideBarView");
        mMagicSidebar = findViewById(R.id.circle_view);
        Bitmap bitMap = AppClipService.getmBitmap();
        // Hands the sidebar a mutable copy instead of the instance returned by AppClipService. If
        // the config is null, the original bitmap (or null) is passed unchanged.
        if (bitMap != null && bitMap.getConfig() != null) {
            bitMap = bitMap.copy(bitMap.getConfig(), true);
        }
        if (mMagicSidebar != null) {
            mMagicSidebar.setScreenshot(bitMap);
            // The second argument is the shorter screen side; for a 1080 by 2400 screen that is
            // 1080.
            mMagicSidebar.setRoundedCorners(getCornerRadius(),
                Math.min(CommonUtils.getScreenWidth(this), CommonUtils.getScreenHeight(this)));
            // The animation is initialised after the screenshot and corners are set and before it
            // starts.
            mMagicSidebar.initAnimation();
            mMagicSidebar.startAnim();
        }
    }

    /**
     * Grows the view from scale 0 to 1, with the duration taken from the spring interpolator
     * itself. Alongside this, alpha fades in from 0 to 1 over 400 ms on a path curve, and all
     * three animators run together.
     */
    private void addTipsViewFadeInAnimation(View view) {
        AnimatorSet animation = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
        SpringInterpolator springInterpolator = new SpringInterpolator(300, 34, 1, 0, 0.001f);
        PathInterpolator pathInterpolator = new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);
        scaleXAnimator.setInterpolator(springInterpolator);
        scaleYAnimator.setInterpolator(springInterpolator);
        scaleXAnimator.setDuration((long) springInterpolator.getDuration());
        scaleYAnimator.setDuration((long) springInterpolator.getDuration());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(400);
        alphaAnimator.setInterpolator(pathInterpolator);
        animation.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animation.start();
    }

    /**
     * Shrinks and fades the view from 1 to 0. The set-level duration of 300 ms applies to all
     * three animators. The view stays attached at zero alpha until onDestroy removes it.
     */
    private void addTipsViewFadeOutAnimation(View view) {
        AnimatorSet animation = new AnimatorSet();
        Animator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1, 0);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
        PathInterpolator pathInterpolator = new PathInterpolator(0.2f, 0.0f, 0.2f, 1.0f);
        scaleXAnimator.setInterpolator(pathInterpolator);
        scaleYAnimator.setInterpolator(pathInterpolator);
        Animator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alpha.setInterpolator(new PathInterpolator(0.2f, 0.0f, 0.2f, 1f));
        animation.playTogether(scaleXAnimator, scaleYAnimator, alpha);
        animation.setDuration(300);
        animation.start();
    }

    /**
     * Returns four radii in the order bottom-right, bottom-left, top-right, top-left, following
     * the positions array. A corner with no RoundedCorner stays 0, and all four stay 0 when the
     * window manager is null.
     */
    private float[] getCornerRadius() {
        float[] radii = new float[4];
        if (windowManager != null) {
            WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
            int[] positions = {
                RoundedCorner.POSITION_BOTTOM_RIGHT,
                RoundedCorner.POSITION_BOTTOM_LEFT,
                RoundedCorner.POSITION_TOP_RIGHT,
                RoundedCorner.POSITION_TOP_LEFT
            };
            for (int i = 0; i < positions.length; i++) {
                RoundedCorner roundedCorner = windowInsets.getRoundedCorner(positions[i]);
                if (roundedCorner != null) {
                    radii[i] = roundedCorner.getRadius();
                } else {
                    Log.w("AtomicMagicPortalActivity", "No rounded corner found at position: " + positions[i]);
                    radii[i] = 0;
                }
            }
        }
        return radii;
    }

    public static boolean isTransGateSwitchOpen(Context context) {
        // Only a stored value of 1 counts as on; a missing setting reads as the default 0, so it
        // counts as off.
        return Settings.System.getInt(context.getContentResolver(), "transgate_switch", 0) == 1;
    }

    /**
     * Listens only for ACTION_SCREEN_OFF; the receiver field must be created before this call, as
     * onCreate does.
     */
    private void registerScreenStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Builds a dialog asking the user to enable the feature. Its illustration is chosen for a pad,
     * a large unfolded foldable or a phone. Both buttons dismiss the dialog, and the dismiss
     * listener finishes the activity, so even after enabling, the overlay is not shown in this
     * launch.
     */
    private void showDialog() {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_open_transgate, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 33948078);
        HwImageView view = inflate.findViewById(R.id.image);
        TextView tipText = inflate.findViewById(R.id.text_tip);
        int imgRes;
        if (UiUtils.isPad()) {
            imgRes = R.drawable.magic_portal_switch_tips_pad;
        } else if (CommonUtils.isFoldExpandState() && (!CommonUtils.isSmallFoldScreen())) {
            imgRes = R.drawable.magic_portal_switch_tips_fold;
        } else {
            imgRes = R.drawable.magic_portal_switch_tips_phone;
        }
        view.setImageResource(imgRes);
        tipText.setText(getString(R.string.open_magic_portal_tips_all));
        builder.setView(inflate).setNegativeButton(R.string.drag_setting_cancel, (dialog, which) -> {
            dialog.dismiss();
        }).setPositiveButton(R.string.authority_now, (dialog, which) -> {
            // Writes the same setting that isTransGateSwitchOpen reads, so the next launch goes
            // straight to the overlay.
            Settings.System.putInt(getContentResolver(), "transgate_switch", 1);
            ToastManager.getInstance().showToast(this, getResources().getString(R.string.magic_portal_opened_tips));
            dialog.dismiss();
        });
        Dialog dialog = builder.create();
        dialog.setOnDismissListener((dlg) -> finish());
        dialog.show();
    }

    /**
     * After the default back handling, wraps the current window attributes in LayoutParamsEx and
     * clears the same private flag value that onCreate adds, then writes the attributes back to
     * the window.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("AtomicMagicPortalActivity", "onBackPressed");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(params);
        layoutParamsEx.clearHnPrivateFlags(536870912);
        window.setAttributes(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change ends the session; nothing here re-measures the overlay windows
        // or redoes the sidebar corner and size setup.
        super.onConfigurationChanged(newConfig);
        Log.i("AtomicMagicPortalActivity", "onConfigurationChanged");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AtomicMagicPortalActivity", "AtomicMagicPortalActivity onCreate");
        // With the switch off, only the dialog runs under a dialog theme. No overlay windows,
        // receiver or update check are created, which is why onDestroy null-checks them.
        if (!isTransGateSwitchOpen(this)) {
            setTheme(R.style.hntransgate_dialog_activity);
            showDialog();
            return;
        }
        window = getWindow();
        setContentView(R.layout.activity_circle_view_layout);
        // Adds dithering, then uses LayoutParamsEx to add vendor window flags and a blur style to
        // the same attributes before applying them to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DITHER;
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(33554432);
        layoutParamsEx.setBlurStyle(2);
        layoutParamsEx.addHnPrivateFlags(536870912);
        window.setAttributes(params);
        // Order matters: the circle view assigns windowManager, which getCornerRadius (called from
        // the sidebar setup) and the tips window both need. The tips layout must also exist before
        // its fade-in starts.
        addMagicPortalCircleView();
        addMagicSideBarView();
        addMagicPortalCircleTipsView();
        addTipsViewFadeInAnimation(mCircleTipsLayout);
        // Records that this activity is live for code that reads CommonUtils; onDestroy resets it
        // to false.
        CommonUtils.setHasAtomicMagicPortalActivityCreated(true);
        // The receiver is created before registration so registerReceiver gets a non-null
        // instance.
        mScreenStatusReceiver = new ScreenStatusReceiver();
        registerScreenStatusReceiver();
        MarketUpdate marketUpdate = new MarketUpdate(this);
        marketUpdate.checkUpdateFromAppMarket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("AtomicMagicPortalActivity", "onDestroy");
        // Both overlay windows are removed only when the window manager and both views exist. A
        // failure, such as a view that is not attached, is logged and teardown continues.
        if (windowManager != null && mMagicPortalCircleView != null && mCircleTipsLayout != null) {
            try {
                windowManager.removeViewImmediate(mMagicPortalCircleView);
                windowManager.removeViewImmediate(mCircleTipsLayout);
            } catch (Exception e) {
                Log.w("AtomicMagicPortalActivity", "Exception when remove mMagicPortalCircleView");
            }
        }
        CommonUtils.setHasAtomicMagicPortalActivityCreated(false);
        mMagicSidebar = null;
        // Null on the dialog path, where nothing was registered; clearing the field keeps a second
        // unregister from being attempted.
        if (mScreenStatusReceiver != null) {
            unregisterReceiver(mScreenStatusReceiver);
            mScreenStatusReceiver = null;
        }
        // Only requests a collection after the sidebar reference is dropped; the runtime may
        // ignore it.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("AtomicMagicPortalActivity", "onStart");
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the activity, for example by pressing Home, finishes it so the overlay windows
        // do not outlive the session.
        super.onUserLeaveHint();
        Log.i("AtomicMagicPortalActivity", "onUserLeaveHint");
        finish();
    }

    /**
     * Finishes the activity when the screen turns off; any other action is only logged.
     */
    private class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e("AtomicMagicPortalActivity", "ScreenStatusReceiver intent is null");
                return;
            }
            Log.i("AtomicMagicPortalActivity", "ScreenStatusReceiver onReceive: " + intent.getAction());
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                finish();
            }
        }
    }
}
