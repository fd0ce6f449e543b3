/*
 * A clickable text span whose fixed position index chooses which agreement or privacy screen to
 * open. CommonUtils.isOverseaVersion() picks between the overseas and domestic activity for each
 * index. The text is drawn in the link color with no underline.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.hntransgate.ui.settings.ui.ExpandBusinessActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.PrivacyWelcomeActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.PrivacyWelcomeOverseaActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.UserAgreementActivity;
import com.hihonor.hntransgate.ui.settings.view.privacy.UserAgreementOverSeaActivity;
import com.hihonor.hntransgate.utils.CommonUtils;

public class PrivacyNoUnderlineClickSpan extends ClickableSpan {

    /**
     * Only 0, 1 and 2 map to a screen, and any other value makes clicks do nothing.
     */
    private int mPosition;

    public PrivacyNoUnderlineClickSpan(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        // The context is taken from the clicked view, so the span needs no context when it is
        // built.
        Context context = view.getContext();

        Intent intent = null;
        // For example, position 1 opens PrivacyWelcomeOverseaActivity on an overseas build and
        // UserAgreementActivity otherwise.
        switch (mPosition) {
            case 0:
                if (CommonUtils.isOverseaVersion()) {
                    intent = new Intent(context, UserAgreementOverSeaActivity.class);
                } else {
                    intent = new Intent(context, ExpandBusinessActivity.class);
                }
                break;
            case 1:
                if (CommonUtils.isOverseaVersion()) {
                    intent = new Intent(context, PrivacyWelcomeOverseaActivity.class);
                } else {
                    intent = new Intent(context, UserAgreementActivity.class);
                }
                break;
            case 2:
                // Position 2 has no overseas target, so on overseas builds the intent stays null.
                if (!CommonUtils.isOverseaVersion()) {
                    intent = new Intent(context, PrivacyWelcomeActivity.class);
                }
                break;
            default:
                break;
        }
        // A null intent means no target matched, and no activity is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
