/*
 * Calls setNewRemind on a DragSettingShowController built with the application context and a
 * TimeoutHandler, then finishes straight away, so the activity only serves as an entry point that
 * triggers the reminder and has no UI of its own.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.Activity;
import android.os.Bundle;

import com.hihonor.hntransgate.ui.settings.utils.TimeoutHandler;
import com.hihonor.hntransgate.ui.settings.view.DragSettingShowController;

/**
 * 设置新提醒后立即结束的空载体Activity
 */
public class ShowTipActivity extends Activity {
    private DragSettingShowController mDragSettingShowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDragSettingShowController = new DragSettingShowController(getApplicationContext(),
                new TimeoutHandler(getApplicationContext()));
        mDragSettingShowController.setNewRemind();
        finish();
    }
}
