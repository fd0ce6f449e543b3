/*
 * Shows the privacy statement as one scrolling page. onCreate inflates the layout and captures the
 * scroll view. It then fills the texts, sets up the back toolbar with its blur over that scroll
 * view, and applies the Oobe orientation rule. The see-more entry opens a system privacy screen by
 * explicit component, except during Oobe, where it stays hidden. The three view fields are the
 * only state, and initActionBar is the one reader of mScrollView.
 */
package com.hihonor.hntransgate.ui.settings.view.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.CustomOnApplyWindowInsetsListener;
import com.hihonor.hntransgate.ui.settings.utils.DateUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * Privacy statement screen of the China build, the counterpart of PrivacyWelcomeOverseaActivity:
 * title, update date, the statement, and outside Oobe a link to the system data privacy center.
 */
public class PrivacyWelcomeActivity extends Activity {
    private static final String TAG = "PrivacyWelcomeActivity";

    private HwToolbar mToolBar;
    private HwScrollView mScrollView;
    private HnBlurBasePattern mBlurPattern;

    /**
     * Fills the title, the update line and the first paragraph by formatting string resources with
     * the app name or a localized date, then wires the see-more entry. The early return leaves
     * that entry hidden and without a click listener.
     */
    private void initText() {
        HwTextView statementTitle = findViewById(R.id.statement_title);
        statementTitle.setText(String.format(getString(R.string.statement_title), getString(R.string.app_name)));
        HwTextView statementUpdate = findViewById(R.id.statement_update);
        statementUpdate.setText(String.format(getString(R.string.statement_update),
                DateUtils.getPrivacyLocalDate("2025/1/2")));
        HwTextView statementMainOne = findViewById(R.id.statement_title_main_one);
        statementMainOne.setText(String.format(getString(R.string.statement_content_paragraph_one),
                getString(R.string.app_name)));
        HwTextView seeMore = findViewById(R.id.statement_see_more);
        // Oobe offers no way out of the setup flow.
        if (CommonUtils.checkIsFromOobe(this)) {
            seeMore.setVisibility(View.GONE);
            return;
        }
        // Each tap builds a fresh intent addressed by package and class name; if that activity is
        // absent, the tap is only logged and this page stays open.
        seeMore.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClassName("com.hihonor.systemmanager", "com.hihonor.dataprivacycenter.MainActivity");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "data privacy center not found");
            }
        });
    }

    /**
     * Requires mScrollView to be assigned already, because it is passed to setBlurPattern.
     */
    protected void initActionBar() {
        mToolBar = (HwToolbar) findViewById(R.id.privacy_user_hwtoolbar);
        mBlurPattern = (HnBlurBasePattern) findViewById(R.id.hn_blur_pattern);
        // The insets listener is set on the blur pattern only in landscape; in portrait the
        // pattern keeps its default insets handling.
        if (UiUtils.isHorizontalScreen(this)) {
            mBlurPattern.setOnApplyWindowInsetsListener(new CustomOnApplyWindowInsetsListener(this, mBlurPattern));
        }
        mToolBar.setNavigationIcon(R.drawable.hntransgate_toolbar);
        mToolBar.setNavigationContentDescription(AccessibilityUtils.getActionBarBackDesc(this));
        // The toolbar's back arrow finishes this activity and does nothing else.
        mToolBar.setNavigationOnClickListener(view -> finish());
        UiUtils.setBlurPattern(PrivacyWelcomeActivity.this, mToolBar, mBlurPattern, mScrollView, null);
        mBlurPattern.setBlurEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_privacy_statement);
        mScrollView = findViewById(R.id.statement_scroll);
        initText();
        initActionBar();
        // Runs last, after the content view, texts and toolbar are all in place.
        CommonUtils.handleOobeOrientation(this);
    }
}
