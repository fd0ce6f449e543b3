/*
 * Creates an EditTextPreference that supplies card data through HnPreferenceCardCallBack. All
 * constructors end in the four-argument form. That form gives EditTextPreference a context wrapped
 * with this class's theme style and reads four card attributes. It then keeps them in a
 * HnCardEffectPreferencePolicy. Getters forward to the policy; each setter changes the policy and
 * then triggers notifyChanged so the displayed card updates.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * Edit text preference that is drawn as part of a card.
 */
public class HnCardEditTextPreference extends EditTextPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardEditTextPreference";

    /**
     * Single policy instance holding card type, spacer type and paddings; created last in the
     * constructor.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardEditTextPreference(Context context) {
        this(context, null);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs) {
        // R.attr.hnCardEditTextPreferenceStyle supplies the default style when none is passed in.
        this(context, attrs, R.attr.hnCardEditTextPreferenceStyle);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The wrapped context carries both defStyleAttr and
        // R.style.Theme_Magic_HnCardEditTextPreference into the superclass constructor.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.HwCardPreference, defStyleAttr, defStyleRes);
        // The fallback of -1 leaves the card type to be resolved from the parent category at read
        // time instead of being fixed now.
        int cardType = a.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = a.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Both paddings fall back to -1 when not set in XML or style.
        int dividerPaddingStart = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = a.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycling before the policy is built is fine because only plain ints are passed on.
        a.recycle();
        mCardEffectPolicy = new HnCardEffectPreferencePolicy(this, cardType, groupSpacerType, dividerPaddingStart,
                dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnCardEditTextPreference);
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
        // Called unconditionally after the policy update, so a repeated value still causes a
        // refresh.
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
