/*
 * Hosts the laboratory settings screen. onCreate calls initView, which sets the layout, sets up
 * the toolbar and blur effect, and places a new LaboratoryPreferenceFragment into the content
 * container. The toolbar navigation button closes the activity.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;

public class MagicPortalLaboratoryActivity extends FragmentActivity {

    private HwToolbar mToolbar;

    private HnBlurBasePattern mBlurPattern;

    private HwScrollView mScrollView;

    /**
     * Created anew in initView on each onCreate.
     */
    private LaboratoryPreferenceFragment laboratoryPreferenceFragment;

    private void initToolbar(HwToolbar toolbar) {
        setActionBar(toolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(true);
        }
        // Uses mToolbar, so initView must assign it before calling this method; the isFinishing
        // check skips finish when the activity is already closing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // Applies the blur effect once the toolbar is already set as the action bar.
        UiUtils.setBlurPattern(MagicPortalLaboratoryActivity.this, mToolbar, mBlurPattern, mScrollView, null);
    }

    private void initView() {
        setContentView(R.layout.activity_laboratory);
        mToolbar = (HwToolbar) findViewById(R.id.tool_bar);
        mBlurPattern = (HnBlurBasePattern) findViewById(R.id.hn_blur_base_pattern);
        mScrollView = findViewById(R.id.scroll);
        initToolbar(mToolbar);

        laboratoryPreferenceFragment = new LaboratoryPreferenceFragment();
        transactionCommit(laboratoryPreferenceFragment);
        NotchUtils.setStatusBarColor(this, getWindow());
    }

    private void transactionCommit(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in content_fragment, such as one restored after the
        // activity is recreated; commit runs the change later on the main thread, not inside this
        // call.
        transaction.replace(R.id.content_fragment, fragment);
        transaction.commit();
    }

    /**
     * Returns the framework dispatcher unchanged.
     */
    @Override
    public OnBackInvokedDispatcher getOnBackInvokedDispatcher() {
        return super.getOnBackInvokedDispatcher();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
