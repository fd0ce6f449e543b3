/*
 * Extends MultiSelectListPreference with the card data required by HnPreferenceCardCallBack. The
 * four-argument constructor, reached by the others, supplies a wrapped context to the superclass.
 * It reads card type, group spacer type and both divider paddings, and passes them into a
 * HnCardEffectPreferencePolicy. The getters return what the policy reports. The setters modify the
 * policy, then call notifyChanged to refresh the shown item.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * Multi-select list preference that is drawn as part of a card.
 */
public class HnCardMultiSelectListPreference extends MultiSelectListPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnMultiSelectListPreference";

    /**
     * Sole holder of card state; created at the end of the constructor and never swapped.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardMultiSelectListPreference(Context context) {
        this(context, null);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs) {
        // Uses R.attr.hnCardMultiSelectListPreferenceStyle as the style attribute when the caller
        // gives none.
        this(context, attrs, R.attr.hnCardMultiSelectListPreferenceStyle);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The superclass receives the context produced from defStyleAttr and
        // R.style.Theme_Magic_HnCardMultiSelectListPreference.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // With no attribute the card type is -1, meaning the position inside the enclosing card
        // category is worked out on each read.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 marks an unset padding; the value goes to the policy as read.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Safe to recycle here because the policy receives copies of plain ints, not the array.
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardMultiSelectListPreference);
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
        // Group spacer type as read at construction, with 0 when the attribute is missing.
        return mCardEffectPolicy.getGroupType();
    }

    public void setCardType(int cardType) {
        mCardEffectPolicy.setCardType(cardType);
        // Always calls notifyChanged, including when the policy kept its old value because the new
        // one was equal.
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
