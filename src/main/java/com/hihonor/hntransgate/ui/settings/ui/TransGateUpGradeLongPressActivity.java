/*
 * Reuses the upgrade guide page for the long-press switch, swapping in its own layout, video and
 * buttons, and writes "transgate_long_press_switch" instead of the circle switch. Its fields and
 * initView shadow the parent's private ones, so the parent's methods keep working on the views
 * they found themselves.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.HnTextureView;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;

/**
 * TransGateUpGradeActivity ForLongPress
 *
 */
public class TransGateUpGradeLongPressActivity extends TransGateUpGradeActivity {
    private static final String TAG = "TransGateUpGradeLongPressActivity";
    private HnTextureView mTextureView;
    private HwButton mTryView;
    private HwButton mGoOnView;
    private HwButton mChangeSettingsView;

    private void initView() {
        Log.i(TAG, "TransGateUpGradeLongPressActivity initView");
        mTextureView = findViewById(R.id.view_texture);
        mTryView = findViewById(R.id.try_transgate);
        mGoOnView = findViewById(R.id.open_long_press_switch);
        mChangeSettingsView = findViewById(R.id.close_long_press_switch);
        // Pads always get the pad video; other devices get the fold video only when expanded and
        // not a small fold screen, else the default. Example: an expanded small fold screen keeps
        // long_press_picture.
        Uri videoUri = UiUtils.getVideoUri(this, R.raw.long_press_picture);
        if (UiUtils.isPad()) {
            videoUri = UiUtils.getVideoUri(this, R.raw.long_press_picture_pad);
        } else if (CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()) {
            videoUri = UiUtils.getVideoUri(this, R.raw.long_press_picture_fold);
        }
        // Each view is used only if findViewById found it; a missing one is skipped without error.
        if (null != mTextureView) {
            mTextureView.setVideoUri(videoUri);
            mTextureView.start();
            mTextureView.setLooping(true);
        }
        if (null != mTryView) {
            mTryView.setOnClickListener(this);
        }
        if (null != mChangeSettingsView) {
            mChangeSettingsView.setOnClickListener(this);
        }
        if (null != mGoOnView) {
            mGoOnView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Log.i(TAG, "The viewId is " + viewId);
        if (viewId == R.id.try_transgate) {
            Intent intent = new Intent(this, AnyDoorGuideActivity.class);
            intent.putExtra("is_from_upgrade_guide", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (viewId == R.id.open_long_press_switch) {
            Settings.System.putInt(getContentResolver(), "transgate_long_press_switch", 1);
            finish();
        } else if (viewId == R.id.close_long_press_switch) {
            Settings.System.putInt(getContentResolver(), "transgate_long_press_switch", 0);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate first runs the parent's whole setup: hiding system bars, choosing
        // orientation, loading the circle layout and writing the parent's key. The setContentView
        // call below then replaces that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transgate_long_press_upgrade);
        initView();
        // Sets this page's own key to 1, in addition to the key the parent already wrote.
        Settings.System.putInt(getContentResolver(),
                "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeLongPressGradeActivity", 1);
    }
}
