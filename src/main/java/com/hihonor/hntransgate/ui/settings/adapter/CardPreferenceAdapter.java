/*
 * Binds rows of a card-style preference list and adds two behaviours. Any row whose summary has
 * clickable spans is made to take taps on them. The row keyed "other_text" is tinted, and two
 * links in it are shown or hidden by device support checks. Those links open a drag manager
 * settings screen in this package or a motion settings screen in the motion service package,
 * started by explicit component names. A missing target activity is logged rather than thrown.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * CardPreferenceAdapter
 */
public class CardPreferenceAdapter extends HnCardPreferenceGroupAdapter {
    private static final String TAG = "CardPreferenceAdapter";

    private static final String MAGIC_PORTAL_PACKAGE_NAME = "com.hihonor.hnmagicportal";

    private static final String DRAG_MANAGER_SETTING =
        "com.hihonor.hntransgate.ui.settings.ui.DragManagerSettingActivity";

    private static final String MOTION_SERVICE_PACKAGE_NAME = "com.hihonor.motionservice";

    private static final String MOTION_SERVICE_CIRCLE_SETTINGS_ACTIVITY =
        "com.hihonor.motionsettings.tutorial.MotionScenesSettings";

    private static final String MOTION_TUTORIAL_TYPE = "motion_tutorial_type";

    /**
     * Preference key of the row that holds the two shortcut links.
     */
    private static final String OTHER_TEXT_KEY = "other_text";

    private Context mContext;

    public CardPreferenceAdapter(Context context, PreferenceGroup group) {
        super(group);
        this.mContext = context;
    }

    private void jumpDragManagerSetting(Context context) {
        if (context == null) {
            Log.e(TAG, "jumpDragManagerSetting context is null");
            return;
        }
        // The target is named by an explicit component, so the call fails with
        // ActivityNotFoundException if that activity is not installed.
        ComponentName dragManagerSettingClass = new ComponentName(MAGIC_PORTAL_PACKAGE_NAME, DRAG_MANAGER_SETTING);
        Intent intent = new Intent();
        intent.setComponent(dragManagerSettingClass);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException: jumpDragManagerSetting");
        }
    }

    private void jumpOpenCircleScreenshot(Context context) {
        if (context == null) {
            Log.e(TAG, "jumpOpenCircleScreenshot context is null");
            return;
        }
        ComponentName circleSettingClass = new ComponentName(MOTION_SERVICE_PACKAGE_NAME,
            MOTION_SERVICE_CIRCLE_SETTINGS_ACTIVITY);
        Intent intent = new Intent();
        // A fixed tutorial type value is passed to the motion settings screen in this extra.
        intent.putExtra(MOTION_TUTORIAL_TYPE, 17);
        intent.setComponent(circleSettingClass);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "ActivityNotFoundException: jumpOpenCircleScreenshot");
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The row's position is looked up on every bind, so the adapter position that gets the
        // extra binding follows the key.
        final int textPos = getPreferenceAdapterPosition(OTHER_TEXT_KEY);
        if (holder == null || holder.itemView == null) {
            return;
        }
        // A summary built with click spans (the privacy and statement links) takes taps on them.
        View summary = holder.findViewById(android.R.id.summary);
        // TextView ignores taps on ClickableSpan unless a movement method such as
        // LinkMovementMethod is set; summaries without spans keep their default.
        if (summary instanceof TextView && ((TextView) summary).getText() instanceof Spanned && ((Spanned) ((TextView)
                summary).getText()).getSpans(0, ((TextView) summary).length(), ClickableSpan.class).length > 0) {
            ((TextView) summary).setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Only the row for OTHER_TEXT_KEY gets the tint and the links; every other row gets just
        // the superclass binding.
        if (position == textPos) {
            Drawable drawable = holder.itemView.getBackground();
            if (drawable != null) {
                // SRC_IN replaces the background's colour while keeping its shape.
                drawable.setColorFilter(mContext.getColor(R.color.magic_control_normal), PorterDuff.Mode.SRC_IN);
            }
            // The layout for this row must contain both link views, since they are used without a
            // null check.
            final View dragView = (HwTextView) holder.itemView.findViewById(R.id.drag_app_view);
            // A link the device cannot use is hidden with GONE, so it takes no space.
            dragView.setVisibility(CommonUtils.getSupportContentRecognizer() ? View.VISIBLE : View.GONE);
            final View cScreenshotView = (HwTextView) holder.itemView.findViewById(R.id.open_circle_screenshot_view);
            cScreenshotView.setVisibility(CommonUtils.getSupportMagicCircle() ? View.VISIBLE : View.GONE);
            // One listener serves both links and picks the target screen by view id.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.drag_app_view) {
                        // Uses the context given at construction, not the clicked view's context.
                        jumpDragManagerSetting(mContext);
                    } else if (view.getId() == R.id.open_circle_screenshot_view) {
                        jumpOpenCircleScreenshot(mContext);
                    } else {
                        Log.e(TAG, "view id is invalid");
                    }
                }
            };
            dragView.setOnClickListener(onClickListener);
            cScreenshotView.setOnClickListener(onClickListener);
        }
    }
}
