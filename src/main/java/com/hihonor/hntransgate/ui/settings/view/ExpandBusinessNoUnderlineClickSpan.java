/*
 * Styles text as a clickable link in the paint's link color without an underline. A click opens
 * one of two screens chosen by the position index: 0 opens a privacy statement web activity in
 * another package by explicit component, 1 opens PrivacyWelcomeActivity, and any other value does
 * nothing.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.hntransgate.ui.settings.view.privacy.PrivacyWelcomeActivity;

public class ExpandBusinessNoUnderlineClickSpan extends ClickableSpan {
    private final int mPosition;

    public ExpandBusinessNoUnderlineClickSpan(int position) {
        mPosition = position;
    }
    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = null;
        switch (mPosition) {
            case 0:
                intent = new Intent();
                intent.setComponent(new ComponentName(
                        "com.hihonor.aipluginengine",
                        "com.hihonor.aipluginengine.statement.PrivacyStatementWebActivity"));
                break;

            case 1:
                intent = new Intent(context, PrivacyWelcomeActivity.class);
                break;

            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The link color comes from the paint's own linkColor.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
