/*
 * Shows a full-screen guide page with a looping video and three buttons, and stores the user's
 * choice for the circle switch in system settings. onCreate hides the navigation bar and picks an
 * orientation policy from the device type. It then builds the views, sizes the video and writes 1
 * to a settings key named after the class. A click either opens the guide activity in a new task,
 * or writes 1 or 0 to "transgate_circle_switch" and closes the page. On foldable devices,
 * configuration changes resize the video and move the icon to match the current rotation.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.HnTextureView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * Upgrade guide page for the TransGate circle switch.
 *
 */
public class TransGateUpGradeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TransGateUpGradeActivity";
    private ImageView mImageView;
    private HwButton mTryView;
    private HwButton mGoOnView;
    private HwButton mChangeSettingsView;
    private HnTextureView mTextureView;

    /**
     * ORs the flag into the window's existing systemUiVisibility instead of replacing it, so flags
     * set earlier are kept; setAttributes is what applies the change.
     */
    private void addVisibilityFlag(Window window, int flag) {
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.systemUiVisibility |= flag;
        window.setAttributes(attr);
    }

    /**
     * Sticky immersive mode keeps the navigation bar hidden; a swipe shows it only briefly before
     * it hides again.
     */
    private void hideSystemBars(Window window) {
        addVisibilityFlag(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initView() {
        Log.i(TAG, "TransGateUpGradeActivity initView");
        mTextureView = findViewById(R.id.view_texture);
        mImageView = findViewById(R.id.icon_view);
        mTryView = findViewById(R.id.try_transgate);
        mGoOnView = findViewById(R.id.open_circle_switch);
        mChangeSettingsView = findViewById(R.id.close_circle_switch);
        Uri videoUri = UiUtils.getVideoUri(this, R.raw.guide_circle_banner);
        // The fold video is chosen only on a foldable device that is currently expanded and is not
        // a vertical inward-fold model; every other case keeps the default banner.
        if (HwFoldScreenManagerEx.isFoldable() && CommonUtils.isFoldExpandState()
                && !HwFoldScreenManagerEx.isVerticalInwardFoldDevice()) {
            videoUri = UiUtils.getVideoUri(this, R.raw.guide_circle_banner_fold);
        }
        mTextureView.setVideoUri(videoUri);
        // Playback starts before looping is enabled; onResume starts it again each time the page
        // returns to the foreground.
        mTextureView.start();
        mTextureView.setLooping(true);
        mTryView.setOnClickListener(this);
        mChangeSettingsView.setOnClickListener(this);
        mGoOnView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
        Log.i(TAG, "onActivityResult");
    }

    @Override
    public void onBackPressed() {
        // Do not respond back.
        Log.i(TAG, "onBackPressed");
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Log.i(TAG, "The viewId is " + viewId);
        // The try button opens the guide in a new task and leaves this page open underneath.
        if (viewId == R.id.try_transgate) {
            Intent intent = new Intent(this, AnyDoorGuideActivity.class);
            intent.putExtra("is_from_upgrade_guide", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.open_circle_switch) {
            // 1 turns the circle switch on and 0 turns it off; either choice closes the page.
            Settings.System.putInt(getContentResolver(), "transgate_circle_switch", 1);
            finish();
        } else if (viewId == R.id.close_circle_switch) {
            Settings.System.putInt(getContentResolver(), "transgate_circle_switch", 0);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On non-foldable devices the sizes set in onCreate are kept after a configuration change.
        if (HwFoldScreenManagerEx.isFoldable()) {
            setViewSize();
            setImageViewMargin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars(getWindow());
        setContentView(R.layout.activity_transgate_upgrade);
        // Free rotation is allowed only when the device is not a vertical inward-fold model, its
        // foldable state is not 2, and it is foldable or a pad; every other device is locked to
        // portrait. Example: a phone that is neither foldable nor a pad gets portrait.
        if (!HwFoldScreenManagerEx.isVerticalInwardFoldDevice()
                && HwFoldScreenManagerEx.getFoldableState() != 2
                && (HwFoldScreenManagerEx.isFoldable() || UiUtils.isPad())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initView();
        // setViewSize reads mTextureView, so it has to run after initView has found it.
        setViewSize();
        // Writes 1 under a key named after this class each time the page is created.
        Settings.System.putInt(getContentResolver(), "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeActivity", 1);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTextureView != null) {
            mTextureView.start();
        }
    }

    private void setViewSize() {
        int rotation = getDisplayRotation();
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        // Despite its name, margin is used as both width and height, so the video view is square:
        // the special dimension at 90 or 270 degrees, the normal one at 0 or 180.
        int margin = (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90)
                ? (int) getResources().getDimension(R.dimen.image_view_upgrade_fold_special_size)
                : (int) getResources().getDimension(R.dimen.image_view_upgrade_fold_normal_size);

        params.height = margin;
        params.width = margin;
        mTextureView.setLayoutParams(params);
    }

    private void setImageViewMargin() {
        int rotation = getDisplayRotation();
        ViewGroup.MarginLayoutParams reLayoutParams = (ViewGroup.MarginLayoutParams) mImageView.getLayoutParams();
        // In the two landscape rotations the icon's top margin drops to 0; otherwise it uses
        // image_view_margin_top.
        if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
            Log.i(TAG, "setImageViewMargin 90 or 270");
            reLayoutParams.topMargin = 0;
        } else {
            reLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.image_view_margin_top);
            Log.i(TAG, "setImageViewMargin");
        }
        mImageView.setLayoutParams(reLayoutParams);
    }

    private int getDisplayRotation() {
        // Falls back to ROTATION_0 when the activity has no display, so the portrait sizes are
        // used.
        int rotation = Surface.ROTATION_0;
        Display display = getDisplay();
        if (display != null) {
            rotation =  display.getRotation();
        }
        return rotation;
    }
}
