package com.hihonor.hntransgate.instruction;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips card of the tutorial: a TextSwitcher that fades to the tip at a given step. Each page
 * supplies its own list of tips; steps without a tip (out of range or empty) leave the card as
 * it is.
 */
public class TextSwitchBanner {
    private static final String TAG = "TextSwitchBanner";

    private static final float TIP_TEXT_SIZE_SP = 16f;

    private final TextSwitcher mSwitcher;

    private final List<String> mTips = new ArrayList<>();

    private int mCurrentIndex = -1;

    public TextSwitchBanner(Context context, TextSwitcher switcher) {
        mSwitcher = switcher;
        if (mSwitcher == null) {
            return;
        }
        if (mSwitcher.getChildCount() == 0) {
            mSwitcher.setFactory(() -> {
                TextView textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIP_TEXT_SIZE_SP);
                textView.setTextColor(context.getColor(R.color.magic_color_text_primary));
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                return textView;
            });
        }
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * Replaces the tips and shows the first one at once.
     *
     * @param tips tips by step
     */
    public void update(List<String> tips) {
        mTips.clear();
        if (tips != null) {
            mTips.addAll(tips);
        }
        mCurrentIndex = -1;
        if (mSwitcher != null && !mTips.isEmpty()) {
            mSwitcher.setCurrentText(mTips.get(0));
            mCurrentIndex = 0;
        }
    }

    /**
     * Fades to the tip of the given step.
     *
     * @param index step
     */
    public void nextView(int index) {
        if (mSwitcher == null || index < 0 || index >= mTips.size() || index == mCurrentIndex) {
            return;
        }
        String tip = mTips.get(index);
        if (tip == null || tip.isEmpty()) {
            Log.w(TAG, "no tip for step " + index);
            return;
        }
        mCurrentIndex = index;
        mSwitcher.setText(tip);
    }
}
