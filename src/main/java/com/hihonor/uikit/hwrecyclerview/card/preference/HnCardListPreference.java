/*
 * Produces a ListPreference that exposes card settings through HnPreferenceCardCallBack. The
 * chained constructors reach the four-argument one. It passes a themed wrapper context to
 * ListPreference and reads the HwCardPreference attributes into a HnCardEffectPreferencePolicy.
 * Card queries are answered by that policy. Setters change it and then call notifyChanged so the
 * list item is refreshed.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * List preference that is drawn as part of a card.
 */
public class HnCardListPreference extends ListPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardListPreference";

    /**
     * Keeps all card values; built once in the constructor and not reassigned.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardListPreference(Context context) {
        this(context, null);
    }

    public HnCardListPreference(Context context, AttributeSet attrs) {
        // Falls back to R.attr.hnCardListPreferenceStyle as the default style attribute.
        this(context, attrs, R.attr.hnCardListPreferenceStyle);
    }

    public HnCardListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // ListPreference is built on the context returned by HwWidgetCompat.wrapContext for
        // defStyleAttr and R.style.Theme_Magic_HnCardListPreference.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // When absent, -1 is stored so the policy computes the card position among visible
        // siblings in the parent category.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Divider paddings default to -1 and are not adjusted here.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Released before the policy is built; the four extracted values are all that is kept.
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardListPreference);
    }

    @Override
    public final int getCardType() {
        // Fixed value from XML or setCardType, or a freshly computed position when the stored
        // value is -1.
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
        // notifyChanged follows the policy call even when the value was unchanged.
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
