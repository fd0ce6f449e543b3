/*
 * Fills a user agreement screen whose layout holds its text as format strings, then sets up its
 * toolbar, blur header and window insets. onCreate inflates the layout and stores the scroll view.
 * It then calls initActionBar before initText, so mToolBar and mBlurPattern already exist when
 * initForOOBE, which runs last, recolors them. initText numbers the section titles, inserts the
 * app name and a contact URL, and fills the placeholder in each sub-clause with a digit through
 * replaceSeqOfLetter. When CommonUtils.checkIsFromOobe reports an OOBE launch, the contact line
 * stays plain text, the text cannot be selected, the navigation bars are hidden and the header
 * parts share one card color.
 */
package com.hihonor.hntransgate.ui.settings.view.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.CustomOnApplyWindowInsetsListener;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurTopContainer;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class UserAgreementActivity extends Activity {
    private HwTextView textView_appName;

    private HwTextView textView_updateTime;

    private HwToolbar mToolBar;

    private HnBlurBasePattern mBlurPattern;

    /**
     * Set in onCreate before initActionBar, which passes it to UiUtils.setBlurPattern together
     * with the toolbar and blur pattern.
     */
    private HwScrollView mScrollView;

    /**
     * Does anything only for an OOBE launch. It uses mToolBar and mBlurPattern, so it must run
     * after initActionBar has assigned them.
     */
    private void initForOOBE() {
        if (CommonUtils.checkIsFromOobe(this)) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            // When the window returns no insets controller, this step is skipped and the
            // navigation bars stay visible.
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.navigationBars());
            }
            textOptional();
            HnBlurTopContainer blurTopContainer = findViewById(R.id.hn_blur_top_container);
            // The blur top container, the toolbar and the blur pattern all get this one card
            // background color, so the header draws as a single color.
            int bgColor = getResources().getColor(R.color.magic_color_bg_cardview);
            blurTopContainer.setBackgroundColor(bgColor);
            mToolBar.setBackgroundColor(bgColor);
            mBlurPattern.setBackgroundColor(bgColor);
        }
    }

    /**
     * Numbers each section title by its order in this list, not by its id name. So
     * useragreement_title_eight_nine receives 9, and every later title is shifted by one:
     * useragreement_title_nine gets 10 and useragreement_title_seventeen gets 18.
     */
    private void initIndexText() {
        ((HwTextView) findViewById(R.id.useragreement_title_one)).setText(
                String.format(getString(R.string.useragreement_title_one), 1));
        ((HwTextView) findViewById(R.id.useragreement_title_two)).setText(
                String.format(getString(R.string.useragreement_title_two), 2));
        ((HwTextView) findViewById(R.id.useragreement_title_three)).setText(
                String.format(getString(R.string.useragreement_title_three), 3));
        ((HwTextView) findViewById(R.id.useragreement_title_four)).setText(
                String.format(getString(R.string.useragreement_title_four), 4));
        ((HwTextView) findViewById(R.id.useragreement_title_five)).setText(
                String.format(getString(R.string.useragreement_title_five), 5));
        ((HwTextView) findViewById(R.id.useragreement_title_six)).setText(
                String.format(getString(R.string.useragreement_title_six), 6));
        ((HwTextView) findViewById(R.id.useragreement_title_seven)).setText(
                String.format(getString(R.string.useragreement_title_seven), 7));
        ((HwTextView) findViewById(R.id.useragreement_title_eight)).setText(
                String.format(getString(R.string.useragreement_title_eight), 8));
        ((HwTextView) findViewById(R.id.useragreement_title_eight_nine)).setText(
                String.format(getString(R.string.useragreement_title_eight_nine), 9));
        ((HwTextView) findViewById(R.id.useragreement_title_nine)).setText(
                String.format(getString(R.string.useragreement_title_nine), 10));
        ((HwTextView) findViewById(R.id.useragreement_title_ten)).setText(
                String.format(getString(R.string.useragreement_title_ten), 11));
        ((HwTextView) findViewById(R.id.useragreement_title_eleven)).setText(
                String.format(getString(R.string.useragreement_title_eleven), 12));
        ((HwTextView) findViewById(R.id.useragreement_title_twelve)).setText(
                String.format(getString(R.string.useragreement_title_twelve), 13));
        ((HwTextView) findViewById(R.id.useragreement_title_thirteen)).setText(
                String.format(getString(R.string.useragreement_title_thirteen), 14));
        ((HwTextView) findViewById(R.id.useragreement_title_fourteen)).setText(
                String.format(getString(R.string.useragreement_title_fourteen), 15));
        ((HwTextView) findViewById(R.id.useragreement_title_fifiteen)).setText(
                String.format(getString(R.string.useragreement_title_fifiteen), 16));
        ((HwTextView) findViewById(R.id.useragreement_title_sixteen)).setText(
                String.format(getString(R.string.useragreement_title_sixteen), 17));
        ((HwTextView) findViewById(R.id.useragreement_title_seventeen)).setText(
                String.format(getString(R.string.useragreement_title_seventeen), 18));
        // The contact paragraph is formatted with the contact URL. It is turned into a tappable
        // link below only when the screen was not opened from OOBE.
        HwTextView tvContactUs = ((HwTextView) findViewById(R.id.useragreement_title_seventeen_content));
        tvContactUs.setText(String.format(
                getString(R.string.useragreement_title_seventeen_content), getString(R.string.hn_contact_us_cn_url)));
        if (!CommonUtils.checkIsFromOobe(this)) {
            String contactUsContent = tvContactUs.getText().toString();
            // The formatted text must contain the URL. If indexOf returned -1, setSpan would
            // throw.
            int spanStart = contactUsContent.indexOf(getString(R.string.hn_contact_us_cn_url));
            // The span runs from the start of the URL to the end of the whole text, so any words
            // after the URL are also colored and clickable.
            int spanEnd = contactUsContent.length();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(
                    R.color.magic_color_text_primary));
            SpannableString contactUsStr = new SpannableString(contactUsContent);
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either
            // of its edges.
            contactUsStr.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ContactSpan contactSpan = new ContactSpan();
            contactUsStr.setSpan(contactSpan, spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContactUs.setText(contactUsStr);
            // Without LinkMovementMethod the text view would not pass taps on the span to
            // ContactSpan.onClick.
            tvContactUs.setMovementMethod(new LinkMovementMethod());
        }
        ((HwTextView) findViewById(R.id.useragreement_title_three_content)).setText(
                String.format(getString(R.string.useragreement_title_three_content),
                        18, 18));
    }

    /**
     * Handles taps on the contact link. It is an inner class so that onClick can call the
     * activity's getString and startActivity.
     */
    class ContactSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            // Opens the same URL that was formatted into the text.
            Uri uri = Uri.parse(getString(R.string.hn_contact_us_cn_url));
            // ACTION_VIEW lets the system choose an installed app that can open the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can open the URL, so the tap is ignored.
            }
        }
    }

    private void initText() {
        // Titles are numbered first. The content paragraphs are filled next, and
        // replaceSeqOfLetter runs at the end.
        initIndexText();
        textView_appName = ((HwTextView) findViewById(R.id.useragreement_title));
        textView_appName.setText(String.format(getString(R.string.useragreement_title_agreement),
                getString(R.string.app_name)));

        textView_updateTime = ((HwTextView) findViewById(R.id.useragreement_updated_date));
        // The update date is a fixed literal inserted into the localized date template.
        textView_updateTime.setText(String.format(getString(R.string.useragreement_updated_date),
                "2025/1/2"));

        ((HwTextView) findViewById(R.id.useragreement_title_one_content)).setText(
                getString(R.string.useragreement_title_one_content, getString(R.string.app_name)));

        ((HwTextView) findViewById(R.id.useragreement_title_two_content)).setText(
                getString(R.string.useragreement_title_two_content, getString(R.string.app_name)));

        ((HwTextView) findViewById(R.id.useragreement_title_five_content)).setText(
                getString(
                        R.string.useragreement_title_five_content, getString(R.string.app_name)));

        ((HwTextView) findViewById(R.id.useragreement_title_ten_content)).setText(
                String.format(
                        getString(
                                R.string.useragreement_title_ten_content),
                        getString(R.string.app_name)));

        ((HwTextView) findViewById(R.id.useragreement_title_twelve_content)).setText(
                getString(
                        R.string.useragreement_title_twelve_content, getString(R.string.app_name),
                        getString(R.string.app_name)));
        // onCreate calls replaceSeqOfLetter a second time after initText returns.
        replaceSeqOfLetter();
    }

    /**
     * Each child of the four clause layouts holds a format string with one placeholder, and child
     * j receives seq[j]. So the third child of every layout shows "3", and numbering starts again
     * at "1" in each layout. Every child must be an HwTextView and a layout may hold at most 18
     * children; otherwise the cast or the array index throws.
     */
    private void replaceSeqOfLetter() {
        String[] seq = {"1", "2", "3", "4", "5", "6", "7", "8",
                "9", "10", "11", "12", "13", "14", "15", "16", "17", "18"};
        LinearLayout layoutOne =
                (LinearLayout) findViewById(R.id.useragreement_terms_subs);
        LinearLayout layoutTwo =
                (LinearLayout) findViewById(R.id.useragreement_disclaimer_sub_1);
        LinearLayout layoutThree =
                (LinearLayout) findViewById(R.id.useragreement_disclaimer_sub_2);
        LinearLayout layoutFour =
                (LinearLayout) findViewById(R.id.useragreement_termination_sub);
        // If any one of the four layouts is missing from the inflated view tree, no clause gets a
        // number at all.
        if (layoutOne == null || layoutTwo == null || layoutThree == null || layoutFour == null) {
            return;
        }
        LinearLayout[] terms = {layoutOne, layoutTwo, layoutThree, layoutFour};
        for (int i = 0; i < terms.length; i++) {
            ViewGroup vg = terms[i];
            int count = vg.getChildCount();
            for (int j = 0; j < count; j++) {
                HwTextView tv = (HwTextView) vg.getChildAt(j);
                String s = tv.getText().toString();
                // A text with no format specifier comes back with the same text, and the extra
                // argument is ignored.
                String index = String.format(s, seq[j]);
                tv.setText(index);
            }
        }
    }

    /**
     * Runs only for an OOBE launch. It turns off long click and text selection on the HwTextView
     * children directly under the column layout; views nested deeper are not visited.
     */
    private void textOptional() {
        if (CommonUtils.checkIsFromOobe(this)) {
            LinearLayout termsLayout = findViewById(R.id.useragreement_column_layout);
            for (int i = 0; i < termsLayout.getChildCount(); i++) {
                View child = termsLayout.getChildAt(i);
                if (child instanceof HwTextView) {
                    child.setLongClickable(false);
                    ((HwTextView) child).setTextIsSelectable(false);
                }
            }
        }
    }

    /**
     * mScrollView must already be set, because it is passed to UiUtils.setBlurPattern below.
     */
    protected void initActionBar() {
        mToolBar = findViewById(R.id.privacy_user_hwtoolbar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        // The custom insets listener is installed only when UiUtils.isHorizontalScreen reports a
        // landscape screen.
        if (mBlurPattern != null && UiUtils.isHorizontalScreen(this)) {
            mBlurPattern.setOnApplyWindowInsetsListener(
                    new CustomOnApplyWindowInsetsListener(this, mBlurPattern));
        }
        mToolBar.setNavigationIcon(R.drawable.hntransgate_toolbar);
        // Gives accessibility services a spoken label for the back icon.
        mToolBar.setNavigationContentDescription(AccessibilityUtils.getActionBarBackDesc(this));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserAgreementActivity.this.finish();
            }
        });
        UiUtils.setBlurPattern(this, mToolBar, mBlurPattern, mScrollView, null);
        // Blur is turned on only after setBlurPattern has linked the toolbar, the blur pattern and
        // the scroll view.
        mBlurPattern.setBlurEnabled(true);
    }

    // On equipment type 2 with SDK above 34, the blur pattern drops its padding when insets are applied
    protected void initWindowInsetsFromVUpgrade(Context context) {
        boolean isVUpgrade = (UiUtils.isWhatEquipment(context) == 2);
        if (Build.VERSION.SDK_INT > 34 && isVUpgrade) {
            // A view keeps a single insets listener, so this call replaces the landscape listener
            // that initActionBar may have set on the same view.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.hn_blur_pattern),
                    (v, windowInsets) -> {
                        // Padding is reset to zero on every insets pass. The insets are returned
                        // unconsumed, so child views still receive them.
                        v.setPadding(0, 0, 0, 0);
                        return windowInsets;
                    }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android throws if a window
        // feature is requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.default_user_agreement);
        // Looked up before initActionBar, which hands it to UiUtils.setBlurPattern.
        mScrollView = findViewById(R.id.text_scroll);
        initActionBar();
        initText();
        replaceSeqOfLetter();
        CommonUtils.handleOobeOrientation(this);
        if (UiUtils.isWhatEquipment(this) == 2) {
            initWindowInsetsFromVUpgrade(this);
            // On equipment type 2, blur is enabled again after the insets listener is installed.
            mBlurPattern.setBlurEnabled(true);
        }
        // Runs last because it recolors the toolbar and blur pattern found in initActionBar, and
        // it makes the text set by initText unselectable.
        initForOOBE();
    }
}
