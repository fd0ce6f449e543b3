/*
 * Makes a DialogPreference that takes part in card layouts by implementing
 * HnPreferenceCardCallBack. Construction funnels through the four-argument constructor. It hands a
 * wrapped context to DialogPreference, extracts card type, group spacer type and divider paddings
 * from R.styleable.HwCardPreference, and stores them in a HnCardEffectPreferencePolicy. The card
 * getters read from that policy. The setters write to it and then call notifyChanged.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * Dialog preference that is drawn as part of a card.
 */
public class HnCardDialogPreference extends DialogPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardDialogPreference";

    /**
     * Owns every card value of this preference; assigned only in the constructor.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardDialogPreference(Context context) {
        this(context, null);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs) {
        // Default style comes from R.attr.hnCardDialogPreferenceStyle when the caller gives none.
        this(context, attrs, R.attr.hnCardDialogPreferenceStyle);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // wrapContext combines defStyleAttr with R.style.Theme_Magic_HnCardDialogPreference
        // through HwWidgetCompat before DialogPreference sees the context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // -1 here means "no fixed card type": the policy then derives head, middle, tail or whole
        // from the enclosing HnCardPreferenceCategory.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Missing padding attributes yield -1, passed through to the policy unchanged.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Only four ints are kept, so the TypedArray can be released before the policy is created.
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardDialogPreference);
    }

    @Override
    public final int getCardType() {
        return mCardEffectPolicy.getCardType();
    }

    @Override
    public final int getDividerPaddingEnd() {
        return mCardEffectPolicy.getDividerPaddingEnd();
    }

    @Override
    public final int getDividerPaddingStart() {
        return mCardEffectPolicy.getDividerPaddingStart();
    }

    @Override
    public int getGroupType() {
        return mCardEffectPolicy.getGroupType();
    }

    public void setCardType(int cardType) {
        // The policy skips equal values, but notifyChanged is still called here on every
        // invocation.
        mCardEffectPolicy.setCardType(cardType);
        notifyChanged();
    }

    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        mCardEffectPolicy.setDividerPaddingEnd(dividerPaddingEnd);
        notifyChanged();
    }

    public void setDividerPaddingStart(int dividerPaddingStart) {
        mCardEffectPolicy.setDividerPaddingStart(dividerPaddingStart);
        notifyChanged();
    }
}
