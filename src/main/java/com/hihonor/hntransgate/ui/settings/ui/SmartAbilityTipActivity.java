/*
 * Hosts the assistant prompt outside settings. onCreate asks the singleton to show the dialog with
 * this activity as its context; the dialog's dismiss listener finishes the activity, and destroy
 * or a configuration change dismisses the dialog.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;

/**
 * 以弹窗的形式提示用户去开启智能辅助和服务流转。
 */

public class SmartAbilityTipActivity extends AppCompatActivity {
    private static final String TAG = "SmartAbilityTipActivity";

    // 标记是OnCreate中调用还是其他地方调用
    private boolean isOnCreate = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged ");
        super.onConfigurationChanged(newConfig);
        // A configuration change does not rebuild the dialog: it is dismissed and the activity
        // finishes.
        SmartAbilitySwitchUtil.getInstance().dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);
        setContentView(R.layout.step_by_step_layout);
        new WindowManagerEx.LayoutParamsEx(getWindow().getAttributes()).setDisplaySideMode(1);
        SmartAbilitySwitchUtil.getInstance().showAbilityDialog(this);
        isOnCreate = true;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        SmartAbilitySwitchUtil.getInstance().dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 不是紧接着onCreate的resume时，重新显示提示框
        if (!isOnCreate) {
            // When the user returns to a hidden dialog, it is shown again and the freeform stack
            // is made visible.
            SmartAbilitySwitchUtil.getInstance().show();
            SmartAbilitySwitchUtil.setFreeformVisibility(true);
        }
        isOnCreate = false;
    }
}
