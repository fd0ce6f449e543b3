/*
 * Turns a plain Preference into a card item by implementing HnPreferenceCardCallBack. Every
 * constructor leads to the four-argument one. That one hands Preference a context wrapped with
 * this class's theme style, reads the card attributes and stores them in a
 * HnCardEffectPreferencePolicy. Getters defer to the policy. Setters update it and call
 * notifyChanged so the card is redrawn.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * Preference that is drawn as part of a card.
 */
public class HnCardPreference extends Preference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreference";

    /**
     * All card data goes through this policy, created last in the constructor.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardPreference(Context context) {
        this(context, null);
    }

    public HnCardPreference(Context context, AttributeSet attrs) {
        // R.attr.hnCardPreferenceStyle is the default style attribute for this chain.
        this(context, attrs, R.attr.hnCardPreferenceStyle);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Preference is constructed with the context wrapped for defStyleAttr and
        // R.style.Theme_Magic_HnCardPreference.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // A missing card type becomes -1, so getCardType derives head, middle, tail or whole from
        // the visible children of the parent category.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Missing paddings read as -1 and reach the policy unchanged.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardPreference);
    }

    @Override
    public final int getCardType() {
        // Recomputed per call while the stored type is -1, so it follows changes in sibling
        // visibility.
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
        // notifyChanged is not skipped for unchanged values, so each call requests a refresh.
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
