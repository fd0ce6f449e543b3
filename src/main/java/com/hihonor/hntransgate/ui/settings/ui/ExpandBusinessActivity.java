/*
 * Shows the expand business settings screen: a toolbar with back navigation and a blurred bar over
 * a scroll view, with an ExpandPreferenceFragment placed in the content container. onCreate calls
 * initView. initView inflates the layout and looks up the toolbar, blur pattern and scroll view
 * before it styles the bars and sets up the toolbar, because initToolbar reads those fields. The
 * fragment is added with replace, so it swaps out whatever was already in that container.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;

/**
 * expand business setting activity
 */
public class ExpandBusinessActivity extends FragmentActivity {
    /**
     * Kept so the fragment placed in the content container can be reached later; it is created
     * fresh in each initView.
     */
    private ExpandPreferenceFragment expandPreferenceFragment;
    private HwScrollView mScrollView;
    private HwToolbar mToolbar;
    private HnBlurBasePattern mBlurPattern;

    /**
     * Makes the toolbar the activity's action bar, shows the up arrow and the expand business
     * title, and clears the start and end icons. It needs mToolbar, mBlurPattern and mScrollView
     * set first, because the click listener and the blur setup use the fields rather than the
     * parameter.
     */
    private void initToolbar(HwToolbar toolbar) {
        this.setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setTitle(R.string.expand_business);
        ActionBarEx.setStartIcon(getActionBar(), false, null, null);
        ActionBarEx.setEndIcon(getActionBar(), false, null, null);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips finish when the activity is already finishing, so repeated taps do not
                // call it again.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        UiUtils.setBlurPattern(this, mToolbar, mBlurPattern, mScrollView, null);
    }

    private void initView() {
        setContentView(R.layout.activity_expand_business);
        mToolbar = findViewById(R.id.tool_bar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        mScrollView = findViewById(R.id.scroll);
        setBarColor();
        initToolbar(mToolbar);
        expandPreferenceFragment = new ExpandPreferenceFragment();
        transactionCommit(expandPreferenceFragment);
        setTitle(R.string.expand_business);
    }

    /**
     * Moves initial focus onto the root layout itself, then sets the status bar color through
     * NotchUtils.
     */
    private void setBarColor() {
        LinearLayout linearLayout = findViewById(R.id.activity_layout);
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        linearLayout.requestFocus();
        NotchUtils.setStatusBarColor(this, getWindow());
    }

    /**
     * Swaps the given fragment into the content_fragment container and commits at once.
     */
    private void transactionCommit(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_fragment, fragment);
        fragmentTransaction.commit();
    }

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
