/*
 * Fills the overseas user agreement screen. Its layout follows the same pattern as the other
 * agreement screen, but it uses the global contact URL, overseas content strings and a date passed
 * through DateUtils. Clause placeholders are filled with the letters a to r instead of digits.
 * onCreate inflates the layout and stores the toolbar and scroll view. It then calls initActionBar
 * to set up the toolbar and top blur, and initText to fill the text. The contact line becomes a
 * link only when the screen was not opened from OOBE, and there is no OOBE recoloring here.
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
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.CustomOnApplyWindowInsetsListener;
import com.hihonor.hntransgate.ui.settings.utils.DateUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class UserAgreementOverSeaActivity extends Activity {
    private HwTextView textView_appName;

    private HwTextView textView_updateTime;

    private HwToolbar mToolBar;

    /**
     * Must be set before initActionBar, which passes it to UiUtils.setBlurPattern.
     */
    private HwScrollView hwScrollView;

    private HnBlurBasePattern mBlurPattern;

    /**
     * Numbers each section title by its position in this list. So useragreement_title_eight_nine
     * gets 9, useragreement_title_nine gets 10 and useragreement_title_seventeen gets 18.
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
        // Formatted with the global contact URL. It becomes a link only when
        // CommonUtils.checkIsFromOobe returns false.
        HwTextView tvContactUs = ((HwTextView) findViewById(R.id.useragreement_title_seventeen_content));
        tvContactUs.setText(String.format(
                getString(R.string.useragreement_title_seventeen_content),
                getString(R.string.hn_contact_us_global_url)));

        if (!CommonUtils.checkIsFromOobe(this)) {
            String contactUsContent = tvContactUs.getText().toString();
            // The formatted text must contain the URL. If indexOf returned -1, setSpan would
            // throw.
            int spanStart = contactUsContent.indexOf(getString(R.string.hn_contact_us_global_url));
            // The span ends at the end of the whole text, so any words after the URL are also
            // colored and clickable.
            int spanEnd = contactUsContent.length();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColor(
                    R.color.magic_color_text_primary));
            SpannableString contactUsStr = new SpannableString(contactUsContent);
            contactUsStr.setSpan(colorSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ContactSpan contactSpan = new ContactSpan();
            contactUsStr.setSpan(contactSpan, spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContactUs.setText(contactUsStr);
            // LinkMovementMethod passes taps on the span to ContactSpan.onClick.
            tvContactUs.setMovementMethod(new LinkMovementMethod());
        }
        ((HwTextView) findViewById(R.id.useragreement_title_three_content)).setText(
                String.format(getString(R.string.useragreement_title_three_content),
                        18, 18));
    }

    /**
     * An inner class so that onClick can reach the activity's getString and startActivity.
     */
    class ContactSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            // Opens the same global URL that was formatted into the text.
            Uri uri = Uri.parse(getString(R.string.hn_contact_us_global_url));
            // ACTION_VIEW hands the URL to whichever installed app can open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can open the URL, so the tap is ignored.
            }
        }
    }

    private void initText() {
        initIndexText();
        textView_appName = ((HwTextView) findViewById(R.id.useragreement_title));
        textView_appName.setText(String.format(getString(R.string.useragreement_title_agreement),
                getString(R.string.app_name)));


        textView_updateTime = ((HwTextView) findViewById(R.id.useragreement_updated_date));
        // The fixed date literal is passed through DateUtils.getPrivacyLocalDate before it fills
        // the date template.
        textView_updateTime.setText(String.format(getString(R.string.useragreement_updated_date),
                DateUtils.getPrivacyLocalDate("2025/1/2")));
        ((HwTextView) findViewById(R.id.useragreement_title_one_content)).setText(
                getString(R.string.useragreement_title_one_content, getString(R.string.app_name)));
        ((HwTextView) findViewById(R.id.useragreement_title_two_content)).setText(
                getString(
                        R.string.useragreement_title_two_content_oversea,
                        getString(R.string.app_name)));
        ((HwTextView) findViewById(R.id.useragreement_title_five_content)).setText(
                getString(
                        R.string.useragreement_five_content_ovs, getString(R.string.app_name)));
        ((HwTextView) findViewById(R.id.useragreement_title_ten_content)).setText(
                String.format(
                        getString(
                                R.string.useragreement_title_ten_content),
                        getString(R.string.app_name)));
        ((HwTextView) findViewById(R.id.useragreement_title_twelve_content)).setText(
                getString(
                        R.string.useragreement_title_twelve_content_oversea,
                        getString(R.string.app_name), getString(R.string.app_name)));
        // onCreate calls replaceSeqOfLetter again after initText returns.
        replaceSeqOfLetter();
    }

    /**
     * Child j of each clause layout gets seq[j], so the third child shows "c", and lettering
     * starts again at "a" in each layout. Children must be HwTextView instances and a layout may
     * hold at most 18 of them; otherwise the cast or the array index throws.
     */
    private void replaceSeqOfLetter() {
        String[] seq = {"a", "b", "c", "d", "e", "f", "g", "h",
                "i", "j", "k", "l", "m", "n", "o", "p", "q", "r"};
        LinearLayout layoutOne =
                (LinearLayout) findViewById(R.id.useragreement_terms_subs);
        LinearLayout layoutTwo =
                (LinearLayout) findViewById(R.id.useragreement_disclaimer_sub_1);
        LinearLayout layoutThree =
                (LinearLayout) findViewById(R.id.useragreement_disclaimer_sub_2);
        LinearLayout layoutFour =
                (LinearLayout) findViewById(R.id.useragreement_termination_sub);
        // If any one of the four layouts is missing, no clause gets a letter.
        if (layoutOne == null || layoutTwo == null || layoutThree == null || layoutFour == null) {
            return;
        }
        LinearLayout[] terms = {layoutOne, layoutTwo, layoutThree, layoutFour};
        for (int i = 0; i < terms.length; i++) {
            ViewGroup vg =
                    terms[i];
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

    protected void initActionBar() {
        mToolBar = findViewById(R.id.privacy_user_hwtoolbar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        // The custom insets listener is installed only in landscape, as UiUtils.isHorizontalScreen
        // reports.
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
                UserAgreementOverSeaActivity.this.finish();
            }
        });
        // Uses the hwScrollView that onCreate assigned before calling this method.
        UiUtils.setBlurPattern(this, mToolBar, mBlurPattern, hwScrollView, null);
        // Only the top blur is enabled here. On equipment type 2, onCreate later enables full blur
        // as well.
        mBlurPattern.setTopBlurEnabled(true);
    }

    // On equipment type 2 with SDK above 34, the blur pattern drops its padding when insets are applied
    protected void initWindowInsetsFromVUpgrade(Context context) {
        boolean isVUpgrade = (UiUtils.isWhatEquipment(context) == 2);
        if (Build.VERSION.SDK_INT > 34 && isVUpgrade) {
            // This replaces the landscape listener that initActionBar may have set, because a view
            // keeps only one insets listener.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.hn_blur_pattern),
                    (v, windowInsets) -> {
                        // Padding is cleared on every insets pass, and the insets are returned
                        // unconsumed so child views still get them.
                        v.setPadding(0, 0, 0, 0);
                        return windowInsets;
                    }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_user_agreement_ovs);
        // initActionBar looks up the same toolbar id again and reassigns mToolBar.
        mToolBar = findViewById(R.id.privacy_user_hwtoolbar);
        // Must be assigned before initActionBar uses it in UiUtils.setBlurPattern.
        hwScrollView = (HwScrollView) findViewById(R.id.text_scroll);
        initActionBar();
        initText();
        replaceSeqOfLetter();
        CommonUtils.handleOobeOrientation(this);
        if (UiUtils.isWhatEquipment(this) == 2) {
            initWindowInsetsFromVUpgrade(this);
            // After the insets listener is installed, full blur is turned on in addition to the
            // top blur from initActionBar.
            mBlurPattern.setBlurEnabled(true);
        }
    }
}
