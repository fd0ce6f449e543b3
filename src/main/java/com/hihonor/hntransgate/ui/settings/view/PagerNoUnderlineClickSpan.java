/*
 * A clickable text span that, when tapped, opens a feature page in an external tips app and draws
 * its text in the link color with no underline. The intent is limited to that app's package and
 * action, and carries the caller's package name, a fixed feature id and a semi-modal flag. The
 * context given at construction is used both to build the intent and to start it.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.hihonor.hntransgate.utils.Log;

public class PagerNoUnderlineClickSpan extends ClickableSpan {
    private static final String TAG = "PagerNoUnderlineClickSpan";

    private static final String HIHONOR_TIPS_PACKAGE_NAME = "com.hihonor.tips";

    private static final String TIPS_OPEN_ACTION = "com.hihonor.android.tips.ACTION_FEATURE_ID";

    private static final String TIPS_SMART_FLOW = "smart_flow";

    private static final String TIPS_FEATURE_ID = "featureId";

    private static final String TIPS_SEMI_MODAL = "semiModal";

    private static final String FEATURE_ID_GAME_SKILL = "SF-10104442_f044";

    /**
     * May be null, and then a click does nothing.
     */
    private Context mContext;

    private int mPosition;

   public PagerNoUnderlineClickSpan(Context context, int position) {
        mContext = context;
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        onTipsClick();
    }
    
    private void onTipsClick() {
        Log.i(TAG, "Jump to the game skills page.");
        // Without this guard, getPackageName below would throw on a null context.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(HIHONOR_TIPS_PACKAGE_NAME).setAction(TIPS_OPEN_ACTION)
                .putExtra(TIPS_SMART_FLOW, mContext.getPackageName())
                .putExtra(TIPS_FEATURE_ID, FEATURE_ID_GAME_SKILL)
                .putExtra(TIPS_SEMI_MODAL, true);

        // If no activity matches, or the start is denied, the error is logged and not rethrown, so
        // a tap cannot crash the host screen.
        try {
            mContext.startActivity(intent);
            // Only an Activity can override its transition, and passing 0 and 0 turns off both the
            // enter and exit animations.
            if (mContext instanceof Activity) {
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        } catch (ActivityNotFoundException | SecurityException err) {
            Log.e(TAG, "Start tips activity failed.");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // ClickableSpan underlines by default, so this keeps the link color but drops the
        // underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
