/*
 * Builds a CheckBoxPreference that also reports card settings through HnPreferenceCardCallBack.
 * The shorter constructors chain into the four-argument one. That constructor passes a wrapped
 * context to the superclass, reads the card attributes and hands them to a
 * HnCardEffectPreferencePolicy. Every card getter then delegates to that policy, and each setter
 * updates it and calls notifyChanged so the item is refreshed with the new value.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * Check box preference that is drawn as part of a card.
 */
public class HnCardCheckBoxPreference extends CheckBoxPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardCheckBoxPreference";

    /**
     * Set once at the end of the constructor and never replaced; all card state lives here rather
     * than in this class.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardCheckBoxPreference(Context context) {
        this(context, null);
    }

    public HnCardCheckBoxPreference(Context context, AttributeSet attrs) {
        // With no explicit style attribute, the style is taken from
        // R.attr.hnCardCheckBoxPreferenceStyle, and the next constructor supplies 0 for
        // defStyleRes.
        this(context, attrs, R.attr.hnCardCheckBoxPreferenceStyle);
    }

    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The superclass gets the context from wrapContext, which passes defStyleAttr and this
        // class's own theme style to HwWidgetCompat.wrapContext.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // An absent card type becomes -1, which makes the policy work out the position from the
        // parent category each time it is read; the group spacer type defaults to 0.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Unset divider paddings come back as -1 and are stored as given.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardCheckBoxPreference);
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
        mCardEffectPolicy.setCardType(cardType);
        // notifyChanged runs even when the policy ignored an equal value, so setting the same
        // value again still asks the hierarchy to refresh this item.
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
