/*
 * Hosts one DragControlBaseFragment in a title-less window and lets that fragment take over the
 * back key. onCreate adds the fragment under its simple class name as tag, and onBackPressed finds
 * it again by that same tag, so the two must stay in step. When the fragment reports
 * shouldProcessBack it handles the event itself; otherwise the activity's default back runs.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.hnmagicportal.R;

/**
 * Drag app manager settings
 */
public class DragManagerSettingActivity extends FragmentActivity {
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(DragControlBaseFragment.class.getSimpleName());
        if (fragment instanceof DragControlBaseFragment) {
            if (((DragControlBaseFragment) fragment).shouldProcessBack()) {
                ((DragControlBaseFragment) fragment).processBackEvent();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.drag_manager_layout);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                new DragControlBaseFragment(),
                DragControlBaseFragment.class.getSimpleName()).commit();
        setTitle(R.string.drag_app_manager);
    }
}
