/*
 * Builds the overseas privacy statement screen from string resources and switches its content
 * between a Europe variant and a non-Europe variant, using GrsUtils.isEurope each time. onCreate
 * inflates the layout, fills every text block through initText, wires the index links in
 * initClick, and sets up the toolbar and blur header. initText picks the region-specific wording
 * and visibility, then branches on CommonUtils.checkIsFromOobe. The normal path adds tappable
 * spans and URL links. The OOBE path shows the same addresses as bold or plain inline text
 * instead. Tapping an index entry scrolls the shared statement_scroll view to the matching section
 * heading.
 */
package com.hihonor.hntransgate.ui.settings.view.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.CustomOnApplyWindowInsetsListener;
import com.hihonor.hntransgate.ui.settings.utils.DateUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.GrsUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class PrivacyWelcomeOverseaActivity extends Activity {
    private static final String TAG = "PrivacyWelcomeOverseaActivity";

    private HwToolbar mToolBar;
    /**
     * Set in onCreate before initActionBar runs, because initActionBar hands it to
     * UiUtils.setBlurPattern. If that order were swapped, the helper would receive null.
     */
    private HwScrollView mScrollView;
    /**
     * Assigned in initActionBar and read again in onCreate on equipment type 2, so initActionBar
     * must run first.
     */
    private HnBlurBasePattern mBlurPattern;

    /**
     * Turns the seven index entries into jump links. Each entry's text is numbered 1 to 7 in
     * display order, so the views named six, seven and eight carry the numbers 5, 6 and 7. A
     * single shared listener maps the clicked view id to its section heading.
     */
    private void initClick() {
        View hwTextViewIndexOne = findViewById(R.id.statement_link_one);
        View hwTextViewIndexTwo = findViewById(R.id.statement_link_two);
        View hwTextViewIndexThree = findViewById(R.id.statement_link_three);
        View hwTextViewIndexFour = findViewById(R.id.statement_link_four);
        View hwTextViewIndexSix = findViewById(R.id.statement_link_six);
        View hwTextViewIndexSeven = findViewById(R.id.statement_link_seven);
        View hwTextViewIndexEight = findViewById(R.id.statement_link_eight);
        // These are the same views found just above, now cast to HwTextView so their text can be
        // set. The format argument is the number shown in the index.
        HwTextView mStatementTitleOne = (HwTextView) findViewById(R.id.statement_link_one);
        mStatementTitleOne.setText(String.format(
                getString(R.string.statement_title_one_ovs_new), 1));
        HwTextView mStatementTitleTwo = (HwTextView) findViewById(R.id.statement_link_two);
        mStatementTitleTwo.setText(String.format(
                getString(R.string.statement_title_two_ovs_new), 2));
        HwTextView mStatementTitleThree = (HwTextView) findViewById(R.id.statement_link_three);
        mStatementTitleThree.setText(String.format(
                getString(R.string.statement_title_three_ovs_new), 3));
        HwTextView mStatementTitleFour = (HwTextView) findViewById(R.id.statement_link_four);
        mStatementTitleFour.setText(String.format(
                getString(R.string.statement_title_four_ovs_new), 4));
        HwTextView mStatementTitleSix = (HwTextView) findViewById(R.id.statement_link_six);
        mStatementTitleSix.setText(String.format(getString(
                R.string.statement_title_six_ovs_new), 5));
        HwTextView mStatementTitleSeven = (HwTextView) findViewById(R.id.statement_link_seven);
        mStatementTitleSeven.setText(String.format(
                getString(R.string.statement_title_seven_ovs_new), 6));
        HwTextView mStatementTitleEight = (HwTextView) findViewById(R.id.statement_link_eight);
        mStatementTitleEight.setText(String.format(
                getString(R.string.statement_title_eight_ovs_new), 7));
        // These headings are captured by the anonymous listener and looked up once here, not on
        // every click.
        HwTextView mStatementIndexOne = findViewById(R.id.statement_title_one);
        HwTextView mStatementIndexTwo = findViewById(R.id.statement_title_two);
        HwTextView mStatementIndexThree = findViewById(R.id.statement_title_three);
        HwTextView mStatementIndexFour = findViewById(R.id.statement_title_four);
        HwTextView mStatementIndexSix = findViewById(R.id.statement_title_six);
        HwTextView mStatementIndexSeven = findViewById(R.id.statement_title_seven);
        HwTextView mStatementIndexEight = findViewById(R.id.statement_title_eight);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null only in the else branch, which returns early, so self is never null
                // when the scroll step is reached.
                View self = null;
                int id = view.getId();
                if (id == R.id.statement_link_one) {
                    // Making the heading focusable before requestFocus lets focus, and with it
                    // accessibility focus, land on the heading. setSelected and requestChildFocus
                    // mark it as the current target within its parent.
                    mStatementIndexOne.setFocusable(true);
                    mStatementIndexOne.requestFocus();
                    mStatementIndexOne.setSelected(true);
                    mStatementIndexOne.getParent().requestChildFocus(
                            mStatementIndexOne, mStatementIndexOne);
                    self = mStatementIndexOne;
                } else if (id == R.id.statement_link_two) {
                    mStatementIndexTwo.setFocusable(true);
                    mStatementIndexTwo.requestFocus();
                    mStatementIndexTwo.setSelected(true);
                    mStatementIndexTwo.getParent().requestChildFocus(
                            mStatementIndexTwo, mStatementIndexTwo);
                    self = mStatementIndexTwo;
                } else if (id == R.id.statement_link_three) {
                    mStatementIndexThree.setFocusable(true);
                    mStatementIndexThree.requestFocus();
                    mStatementIndexThree.setSelected(true);
                    mStatementIndexThree.getParent().requestChildFocus(
                            mStatementIndexThree, mStatementIndexThree);
                    self = mStatementIndexThree;
                } else if (id == R.id.statement_link_four) {
                    mStatementIndexFour.setFocusable(true);
                    mStatementIndexFour.requestFocus();
                    mStatementIndexFour.setSelected(true);
                    mStatementIndexFour.getParent().requestChildFocus(
                            mStatementIndexFour, mStatementIndexFour);
                    self = mStatementIndexFour;
                } else if (id == R.id.statement_link_six) {
                    mStatementIndexSix.setFocusable(true);
                    mStatementIndexSix.requestFocus();
                    mStatementIndexSix.setSelected(true);
                    mStatementIndexSix.getParent().requestChildFocus(
                            mStatementIndexSix, mStatementIndexSix);
                    self = mStatementIndexSix;
                } else if (id == R.id.statement_link_seven) {
                    mStatementIndexSeven.setFocusable(true);
                    mStatementIndexSeven.requestFocus();
                    mStatementIndexSeven.setSelected(true);
                    mStatementIndexSeven.getParent().requestChildFocus(
                            mStatementIndexSeven, mStatementIndexSeven);
                    self = mStatementIndexSeven;
                } else if (id == R.id.statement_link_eight) {
                    mStatementIndexEight.setFocusable(true);
                    mStatementIndexEight.requestFocus();
                    mStatementIndexEight.setSelected(true);
                    mStatementIndexEight.getParent().requestChildFocus(
                            mStatementIndexEight, mStatementIndexEight);
                    self = mStatementIndexEight;
                } else {
                    // A click from any view other than the seven registered links is logged and
                    // ignored, with no scrolling.
                    Log.i(TAG, "Not found id.");
                    return;
                }
                // The heading's top is measured relative to its parent. The 200-pixel offset
                // leaves room above it, so a heading at y=1500 scrolls to 1300. This only matches
                // scroll coordinates when the heading sits directly in the scroll view's content
                // container.
                int selfTop = self.getTop() - 200;
                HwScrollView scrollView = (HwScrollView) findViewById(R.id.statement_scroll);
                scrollView.smoothScrollTo(0, selfTop);
            }
        };
        hwTextViewIndexOne.setOnClickListener(onClickListener);
        hwTextViewIndexTwo.setOnClickListener(onClickListener);
        hwTextViewIndexThree.setOnClickListener(onClickListener);
        hwTextViewIndexFour.setOnClickListener(onClickListener);
        hwTextViewIndexSix.setOnClickListener(onClickListener);
        hwTextViewIndexSeven.setOnClickListener(onClickListener);
        hwTextViewIndexEight.setOnClickListener(onClickListener);
    }

    /**
     * Writes the seven section headings with the same format strings and numbers as the index
     * links in initClick. A heading and its link therefore always read the same; any change to one
     * numbering must be mirrored in the other.
     */
    private void initIndex() {
        HwTextView statementIndexOne = findViewById(R.id.statement_title_one);
        statementIndexOne.setText(String.format(getString(R.string.statement_title_one_ovs_new), 1));
        HwTextView statementIndexTwo = findViewById(R.id.statement_title_two);
        statementIndexTwo.setText(String.format(getString(R.string.statement_title_two_ovs_new), 2));
        HwTextView statementIndexThree = findViewById(R.id.statement_title_three);
        statementIndexThree.setText(String.format(getString(R.string.statement_title_three_ovs_new),
                3));
        HwTextView statementIndexFour = findViewById(R.id.statement_title_four);
        statementIndexFour.setText(String.format(getString(R.string.statement_title_four_ovs_new),
                4));
        HwTextView statementIndexSix = findViewById(R.id.statement_title_six);
        statementIndexSix.setText(String.format(getString(R.string.statement_title_six_ovs_new), 5));
        HwTextView statementIndexSeven = findViewById(R.id.statement_title_seven);
        statementIndexSeven.setText(String.format(getString(R.string.statement_title_seven_ovs_new),
                6));
        HwTextView statementIndexEight = findViewById(R.id.statement_title_eight);
        statementIndexEight.setText(String.format(getString(R.string.statement_title_eight_ovs_new),
                7));
    }

    /**
     * Used for the normal (non-OOBE) path. It turns two pieces of inline text into tappable
     * PolicySpan links and shows the entry to the device's data privacy center.
     */
    private void initSpecial() {
        HwTextView mSuppl1 = findViewById(R.id.statement_content_four_one);
        String s;
        // In Europe the extra DPO text fills the first placeholder. Elsewhere an empty string is
        // passed, so that clause simply disappears from the sentence.
        if (GrsUtils.isEurope(this)) {
            s = String.format(getResources().getString(R.string.statement_content_seven_one),
                    getResources().getString(R.string.statement_content_seven_ovs_dpo),
                    getString(R.string.statement_title_six_content1_sub));
        } else {
            s = String.format(getResources().getString(R.string.statement_content_seven_one),
                    "", getString(R.string.statement_title_six_content1_sub));
        }
        mSuppl1.setText(s);
        // The text is read back from the view so the span offsets match exactly what the view
        // holds.
        String contentMsg = mSuppl1.getText().toString();
        int color = getColor(R.color.magic_color_text_primary);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        SpannableString textSpan =  new SpannableString(contentMsg);
        // Locates the link sub-text inside the full sentence. This relies on the formatted string
        // containing it verbatim; otherwise indexOf returns -1 and setSpan would reject the range.
        int startColor = contentMsg.indexOf(getString(R.string.statement_title_six_content1_sub));
        int endColor = startColor + getString(R.string.statement_title_six_content1_sub).length();
        textSpan.setSpan(colorSpan, startColor, endColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Position 1 makes a tap open the feedback address (see PolicySpan). The colour span
        // overrides the default link colour, and PolicySpan removes the underline.
        textSpan.setSpan(new PolicySpan(1), startColor, endColor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSuppl1.setText(textSpan);
        // Without a LinkMovementMethod the TextView does not route touches to ClickableSpans, so
        // the link would render but do nothing.
        mSuppl1.setMovementMethod(new LinkMovementMethod());
        HwTextView mContent82 = findViewById(R.id.statement_content_eight_two);
        String originalContent = getResources().getString(R.string.statement_content_eight_ovs_two);
        // The resource wraps its placeholder in literal <a> tags. They are stripped so the text
        // shows no markup and indexOf can find the policy text cleanly.
        originalContent = originalContent.replace("<a>", "");
        originalContent = originalContent.replace("</a>", "");
        String content = String.format(originalContent,
                getResources().getString(R.string.statement_global_policy_ovs));
        mContent82.setText(content);
        String contentEightTwo = mContent82.getText().toString();
        SpannableString eightTwoSpan =  new SpannableString(contentEightTwo);
        int startSpan = contentEightTwo.indexOf(getString(R.string.statement_global_policy_ovs));
        int endSpan = startSpan + getString(R.string.statement_global_policy_ovs).length();
        // The same ForegroundColorSpan instance is attached here too. Each Spannable keeps its own
        // range for it, so sharing does not tie the two ranges together.
        eightTwoSpan.setSpan(colorSpan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Position 2 makes a tap open the global privacy policy address.
        eightTwoSpan.setSpan(new PolicySpan(2), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent82.setText(eightTwoSpan);
        mContent82.setMovementMethod(new LinkMovementMethod());

        HwTextView onClickH = findViewById(R.id.statement_see_more);
        onClickH.setVisibility(View.VISIBLE);
        onClickH.setTextColor(getColor(R.color.magic_functional_blue));
        // The intent names an explicit package and activity, so it launches exactly that component
        // rather than resolving through an action.
        onClickH.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("com.hihonor.systemmanager", "com.hihonor.dataprivacycenter.MainActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * OOBE variant of initSpecial. The same two references are written out as bold inline text. No
     * ClickableSpan or movement method is set, so nothing here is tappable.
     */
    private void initSpecialOobe() {
        String feedback = getString(R.string.hn_feedback_global_url);
        // The device language is upper-cased and checked against PRIVACY_URL_COUNTRY. On a match,
        // String.replace swaps every occurrence of "global" in the address for the lower-case
        // language code, for example a language "de" whose uppercase "DE" is in the set.
        if (GrsUtils.PRIVACY_URL_COUNTRY.contains(GrsUtils.getLanguage().toUpperCase())) {
            feedback = feedback.replace("global", GrsUtils.getLanguage());
        }
        String url = String.format(getString(R.string.statement_title_six_content1_sub_oobe), feedback);
        HwTextView mContent41 = findViewById(R.id.statement_content_four_one);
        String original41 = getResources().getString(R.string.statement_title_seven_content);
        String s = String.format(original41, url);
        mContent41.setText(s);

        String contentMsg = mContent41.getText().toString();
        // Bolds just the inserted URL text. As in initSpecial, this assumes the formatted sentence
        // contains the URL string unchanged.
        int startSpan = contentMsg.indexOf(url);
        int endSpan = startSpan + url.length();
        SpannableString textSpan =  new SpannableString(contentMsg);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        textSpan.setSpan(styleSpan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent41.setText(textSpan);

        String url2 = String.format(getResources().getString(R.string.statement_global_policy_ovs_oobe),
                getString(R.string.hn_privacy_policy_global_url));
        HwTextView mContent82 = findViewById(R.id.statement_content_eight_two);
        // Same <a>-tag stripping as in initSpecial, so the placeholder can be formatted and the
        // inserted text located.
        String originalContent = getResources().getString(R.string.statement_content_eight_ovs_two);
        originalContent = originalContent.replace("<a>", "");
        originalContent = originalContent.replace("</a>", "");
        String content = String.format(originalContent, url2);
        mContent82.setText(content);

        String contentEightTwo = mContent82.getText().toString();
        int startSpan2 = contentEightTwo.indexOf(url2);
        int endSpan2 = startSpan2 + url2.length();
        SpannableString eightTwoSpan =  new SpannableString(contentEightTwo);
        StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
        eightTwoSpan.setSpan(styleSpan2, startSpan2, endSpan2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContent82.setText(eightTwoSpan);

        // Adds a bottom margin under the last paragraph only on the OOBE path. The cast requires
        // the view's parent to supply MarginLayoutParams; setLayoutParams is needed for the change
        // to take effect.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mContent82.getLayoutParams();
        marginLayoutParams.bottomMargin =
                getResources().getDimensionPixelSize(R.dimen.magic_dimens_text_margin_secondary);
        mContent82.setLayoutParams(marginLayoutParams);
    }

    /**
     * Fills every static text block, then applies region rules, then defers to the OOBE or normal
     * link setup. initIndex runs first so the headings exist before initClick wires links to them.
     */
    private void initText() {
        initIndex();
        HwTextView statementTitle = findViewById(R.id.statement_title);
        statementTitle.setText(String.format(
                getResources().getString(R.string.statement_title),
                getResources().getString(R.string.app_name)));
        HwTextView statementUpdate = findViewById(R.id.statement_update);
        // The update line is formatted with a fixed date string that DateUtils.getPrivacyLocalDate
        // converts for display.
        statementUpdate.setText(String.format(
                getResources().getString(R.string.statement_update),
                DateUtils.getPrivacyLocalDate("2025/1/2")));
        HwTextView statementTitleMainOne = findViewById(R.id.statement_title_main_one);
        statementTitleMainOne.setText(String.format(
                getResources().getString(R.string.statement_content_ovs_paragraph_one),
                        getResources().getString(R.string.app_name)));
        HwTextView statementTitleMainTwo = findViewById(R.id.statement_title_main_two);
        statementTitleMainTwo.setText(String.format(
                getResources().getString(R.string.statement_content_ovs_paragraph_two),
                getResources().getString(R.string.app_name)));

        HwTextView statementSixTwo = findViewById(R.id.statement_content_six_two);
        // The Europe branch fills the contact and table cells with the "contact us" wording
        // numbered 6, matching section 6 in the index. The non-Europe branch hides the DPO
        // details, third-party URL lines and the extra rights table rows.
        if (GrsUtils.isEurope(this)) {
            statementSixTwo.setText(String.format(
                    getResources().getString(R.string.statement_content_four_one_ovs),
                    getString(R.string.hn_europelegal_email)));
            statementSixTwo.setVisibility(TextView.VISIBLE);
            HwTextView statementContentTwoThree = findViewById(R.id.statement_content_two_three);
            statementContentTwoThree.setText(String.format(
                    getResources().getString(R.string.statement_content_two_three_ovs), 5));
            HwTextView statementTableRow2Col3 = findViewById(R.id.statement_table_row2_col3);
            statementTableRow2Col3.setText(String.format(getString(
                    R.string.statement_table_row1_col3_europe), String.format(
                    getResources().getString(R.string.right_contact_us), 6)));
            HwTextView rightTableRow2Col3 = findViewById(R.id.right_table_row3_col3);
            rightTableRow2Col3.setText(String.format(getResources().getString(
                    R.string.right_contact_us), 6));

            HwTextView contentTwoThree = findViewById(R.id.right_table_row2_col3);
            contentTwoThree.setText(String.format(
                    getResources().getString(R.string.right_contact_us), 6));

            HwTextView statementContentFour = findViewById(R.id.statment_content_four);
            statementContentFour.setText(R.string.statment_content_four_europe);
        } else {
            statementSixTwo.setVisibility(TextView.GONE);
            HwTextView contentTwoThree = findViewById(R.id.statement_content_two_three);
            contentTwoThree.setVisibility(TextView.GONE);
            View mContent24 = findViewById(R.id.statement_content_two_four);
            mContent24.setVisibility(TextView.GONE);

            View contentTwoTwo = findViewById(R.id.statement_content_two_two);
            contentTwoTwo.setVisibility(TextView.GONE);
            // The variable is reused for several unrelated views, each simply hidden. The same
            // applies to rightTableRow2Col3 and rightTableRow2 below.
            contentTwoTwo = findViewById(R.id.global_url);
            contentTwoTwo.setVisibility(TextView.GONE);
            contentTwoTwo = findViewById(R.id.subprocessors_url);
            contentTwoTwo.setVisibility(TextView.GONE);
            contentTwoTwo = findViewById(R.id.privacy_center_url);
            contentTwoTwo.setVisibility(TextView.GONE);

            View rightTableRow2Col3 = findViewById(R.id.dpo_address);
            rightTableRow2Col3.setVisibility(TextView.GONE);
            rightTableRow2Col3 = findViewById(R.id.statement_seven_dpo);
            rightTableRow2Col3.setVisibility(TextView.GONE);

            View rightTableRow2 = findViewById(R.id.right_table_row2);
            rightTableRow2.setVisibility(TextView.GONE);
            rightTableRow2 = findViewById(R.id.right_table_row3);
            rightTableRow2.setVisibility(TextView.GONE);
        }
        //statement_title_two
        HwTextView statementContentTwoOne = findViewById(R.id.statement_content_two_one);
        TableRow statementTableRow1 = findViewById(R.id.statement_table_row1);
        TableRow statementTableRow2 = findViewById(R.id.statement_table_row2);
        // The region is queried again here, separately from the earlier branch, to choose which
        // processing table row is visible and whether the text says contract or agreement.
        if (GrsUtils.isEurope(this)) {
            statementContentTwoOne.setText(String.format(getResources().getString(
                    R.string.statement_content_two_one_ovs), getString(R.string.contract)));
            statementTableRow1.setVisibility(TableRow.GONE);
            statementTableRow2.setVisibility(TableRow.VISIBLE);
            HwTextView statementTableRow1Col3 = findViewById(R.id.statement_table_row1_col3);
            statementTableRow1Col3.setText(R.string.statement_table_row1_col3_europe);
        } else {
            statementContentTwoOne.setText(String.format(getResources().getString(
                    R.string.statement_content_two_one_ovs), getString(R.string.agreement)));
            statementTableRow1.setVisibility(TableRow.VISIBLE);
            statementTableRow2.setVisibility(TableRow.GONE);
            TextView mStatementStore = findViewById(R.id.statement_store);
            mStatementStore.setText(R.string.statment_store_other);
        }

        HwTextView header1 = findViewById(R.id.statement_rights_table_header1);
        String headerStr = getString(R.string.statement_rights_table_header1);
        // All three rights table headers go through the same bold-and-blue helper so they look
        // alike.
        header1.setText(UiUtils.getBoldAndBlueString(this, headerStr));

        HwTextView header2 = findViewById(R.id.statement_rights_table_header2);
        headerStr = getString(R.string.statement_rights_table_header2);
        header2.setText(UiUtils.getBoldAndBlueString(this, headerStr));

        HwTextView header3 = findViewById(R.id.statement_rights_table_header3);
        headerStr = getString(R.string.statement_rights_table_header3);
        header3.setText(UiUtils.getBoldAndBlueString(this, headerStr));

        // The third-party links are always populated on the normal path, even where initText has
        // hidden their views. On the OOBE path they are written only in Europe, the one region
        // where those views stay visible.
        if (!CommonUtils.checkIsFromOobe(this)) {
            initSpecial();
            initThirdPartyUrl();
        }else {
            initSpecialOobe();
            if (GrsUtils.isEurope(this)) {
                initThirdPartyUrlForOobe();
            }
        }
    }

    /**
     * Makes each third-party reference fully tappable. A URLSpan spanning the whole label opens
     * its address through an ACTION_VIEW intent when tapped. The one blue ForegroundColorSpan is
     * reused across all four strings.
     */
    private void initThirdPartyUrl() {

        TextView contentOne = (TextView) findViewById(R.id.privacy_center_url);
        String statement1Content = getString(R.string.google_privacy_center);
        SpannableString spannableString = new SpannableString(statement1Content);
        URLSpan urlSpan = new URLSpan(getString(R.string.google_privacy_center_url));
        ForegroundColorSpan span = new ForegroundColorSpan(getColor(R.color.magic_functional_blue));
        spannableString.setSpan(span, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(urlSpan, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentOne.setText(spannableString);
        contentOne.setMovementMethod(new LinkMovementMethod());

        contentOne = (TextView) findViewById(R.id.subprocessors_url);
        statement1Content = getString(R.string.google_subprocessors);
        SpannableString spannableStringSub = new SpannableString(statement1Content);
        urlSpan = new URLSpan(getString(R.string.google_subprocessors_url));
        // Span order does not matter here: both spans cover the full label, and the colour span is
        // independent of the URL span.
        spannableStringSub.setSpan(urlSpan, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringSub.setSpan(span, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentOne.setText(spannableStringSub);
        contentOne.setMovementMethod(new LinkMovementMethod());

        contentOne = (TextView) findViewById(R.id.global_url);
        statement1Content = getString(R.string.google_cloud_global);
        SpannableString spannableStringGl = new SpannableString(statement1Content);
        urlSpan = new URLSpan(getString(R.string.google_cloud_global_url));
        spannableStringGl.setSpan(urlSpan, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringGl.setSpan(span, 0, statement1Content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentOne.setText(spannableStringGl);
        contentOne.setMovementMethod(new LinkMovementMethod());

        // The government contact paragraph exists only in the Europe layout content, so it is
        // linked only there. Only the URL substring inside the sentence is made clickable.
        if (GrsUtils.isEurope(this)) {
            contentOne = (TextView) findViewById(R.id.statement_content_four_three);
            statement1Content = String.format(getString(
                    R.string.statment_content_seven_ovs_three_europe), getString(R.string.statment_gov_url));
            // start and end bracket the first occurrence of the URL in the formatted sentence.
            // This depends on the format string inserting it verbatim.
            int start = statement1Content.indexOf(getString(R.string.statment_gov_url));
            int end = statement1Content.indexOf(getString(R.string.statment_gov_url)) +
                    getString(R.string.statment_gov_url).length();
            URLSpan spanGov = new URLSpan(getString(R.string.statment_gov_url));
            SpannableString sieur = new SpannableString(statement1Content);
            sieur.setSpan(spanGov, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sieur.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentOne.setText(sieur);
            contentOne.setMovementMethod(new LinkMovementMethod());
        }
    }

    /**
     * OOBE counterpart of initThirdPartyUrl, called only in Europe. Each label is shown as
     * "label(url)" in plain primary-colour text with no spans, so the addresses are readable but
     * not clickable.
     */
    private void initThirdPartyUrlForOobe() {

        TextView contentOne = (TextView) findViewById(R.id.privacy_center_url);
        StringBuilder contentOneStringBuilder = new StringBuilder(getString(R.string.google_privacy_center));
        String contentOneString = getString(R.string.google_privacy_center_url);
        contentOneStringBuilder.append("(");
        contentOneStringBuilder.append(contentOneString);
        contentOneStringBuilder.append(")");
        contentOne.setText(contentOneStringBuilder);
        contentOne.setTextColor(getColor(R.color.magic_color_text_primary));

        contentOne = (TextView) findViewById(R.id.subprocessors_url);
        contentOneStringBuilder = new StringBuilder(getString(R.string.google_subprocessors));
        contentOneString = getString(R.string.google_subprocessors_url);
        contentOneStringBuilder.append("(");
        contentOneStringBuilder.append(contentOneString);
        contentOneStringBuilder.append(")");
        contentOne.setText(contentOneStringBuilder);
        contentOne.setTextColor(getColor(R.color.magic_color_text_primary));

        contentOne = (TextView) findViewById(R.id.global_url);
        contentOneStringBuilder = new StringBuilder(getString(R.string.google_cloud_global));
        contentOneString = getString(R.string.google_cloud_global_url);
        contentOneStringBuilder.append("(");
        contentOneStringBuilder.append(contentOneString);
        contentOneStringBuilder.append(")");
        contentOne.setText(contentOneStringBuilder);
        contentOne.setTextColor(getColor(R.color.magic_color_text_primary));

        // Unlike the normal path, the government URL is only recoloured and set in the medium font
        // family. No URLSpan is added.
        contentOne = (TextView) findViewById(R.id.statement_content_four_three);
        String statement1Content = String.format(getString(
                R.string.statment_content_seven_ovs_three_europe),
                getString(R.string.statment_gov_url));
        int start = statement1Content.indexOf(getString(R.string.statment_gov_url));
        int end = start + getString(R.string.statment_gov_url).length();
        SpannableString sieur = new SpannableString(statement1Content);
        sieur.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.magic_color_text_primary)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sieur.setSpan(new TypefaceSpan(getResources().getString(
                R.string.magic_text_font_family_medium)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentOne.setText(sieur);

    }

    /**
     * Wires the toolbar's back button to finish and sets up the blur header. The custom insets
     * listener is installed only in landscape.
     */
    protected void initActionBar() {
        mToolBar = (HwToolbar) findViewById(R.id.privacy_user_hwtoolbar);
        mBlurPattern = (HnBlurBasePattern) findViewById(R.id.hn_blur_pattern);
        if (mBlurPattern != null) {
            if (UiUtils.isHorizontalScreen(this)) {
                mBlurPattern.setOnApplyWindowInsetsListener(
                        new CustomOnApplyWindowInsetsListener(this, mBlurPattern));
            }
        }
        mToolBar.setNavigationIcon(R.drawable.hntransgate_toolbar);
        mToolBar.setNavigationContentDescription(AccessibilityUtils.getActionBarBackDesc(this));
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Relies on mScrollView already being assigned in onCreate, since the helper ties the blur
        // to that scroll view.
        UiUtils.setBlurPattern(PrivacyWelcomeOverseaActivity.this, mToolBar,
                mBlurPattern, mScrollView, null);
        mBlurPattern.setBlurEnabled(true);
    }

    /**
     * On equipment type 2 with an SDK level above 34, zeroes the blur container's padding whenever
     * insets are applied. The insets are returned unchanged, so child views still receive them.
     */
    protected void initWindowInsetsFromVUpgrade(Context con) {
        boolean canCompat;
        if (UiUtils.isWhatEquipment(con) == 2) {
            canCompat = true;
        } else {
            canCompat = false;
        }

        if (Build.VERSION.SDK_INT > 34) {
            if (canCompat) {
                ViewCompat.setOnApplyWindowInsetsListener(
                        findViewById(R.id.hn_blur_pattern),
                        (v, insets) -> {
                            v.setPadding(0,0,0,0);
                            return insets;
                        }
                );
            }
        }
    }

    // Inner class for the clickable span
    class PolicySpan extends ClickableSpan {
        /**
         * Selects the target address in onClick. 1 opens the language-adjusted feedback address, 2
         * opens the global privacy policy, and any other value makes a tap do nothing.
         */
        private int mPosition;
        public PolicySpan(int position) {
            mPosition = position;

        }

        @Override
        public void onClick(@NonNull View view) {
            Intent intent = null;
            switch(mPosition) {
                case 1: {
                    String uri = getString(R.string.hn_feedback_global_url);
                    // Same language substitution as in initSpecialOobe. The address a user taps
                    // matches the one shown as text on the OOBE path.
                    if (GrsUtils.PRIVACY_URL_COUNTRY.contains(GrsUtils.getLanguage().toUpperCase())) {
                        uri = uri.replace("global", GrsUtils.getLanguage());
                    }
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    break;
                }
                case 2: {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.hn_privacy_policy_global_url)));
                    break;
                }
            }
            if (intent != null) {
                startActivity(intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call in the init methods, because
        // they assume every id resolves to a view.
        setContentView(R.layout.default_privacy_statement_ovs);
        // Assigned before initText and initActionBar, since initActionBar passes it to the blur
        // helper.
        mScrollView = findViewById(R.id.statement_scroll);
        initText();
        initClick();
        mToolBar = (HwToolbar) findViewById(R.id.privacy_user_hwtoolbar);
        initActionBar();
        // Applies the OOBE orientation handling after the views are initialised.
        CommonUtils.handleOobeOrientation(this);
        // On equipment type 2 the insets handling is added and blur is enabled again after
        // initActionBar. This uses mBlurPattern, which initActionBar assigned.
        if (UiUtils.isWhatEquipment(this) == 2) {
            initWindowInsetsFromVUpgrade(this);
            mBlurPattern.setBlurEnabled(true);
        }
    }
}
