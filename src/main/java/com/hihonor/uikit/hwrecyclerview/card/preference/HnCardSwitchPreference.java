/*
 * Gives a switch preference the card look by reading card type, group spacer type and divider
 * paddings from XML attributes into an HnCardEffectPreferencePolicy. All card getters, the group
 * type included, delegate to that policy. Each setter updates the policy and then calls
 * notifyChanged so the row is rebound with the new values.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 卡片设计规范的SwitchPreference
 *  SwitchPreference: 标题和摘要在开关左侧显示Switch
 *
 */
public class HnCardSwitchPreference extends SwitchPreference implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardSwitchPreference";
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    public HnCardSwitchPreference(Context context) {
        this(context, null);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardSwitchPreferenceStyle);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only super receives the themed wrapper; the attribute read below uses the caller's
        // context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference,
                defStyleAttr, defStyleRes);
        // Defaults to -1 when hnCardType is absent, unlike the category, which defaults to 1.
        int cardType = array.getInt(R.styleable.HwCardPreference_hnCardType, -1);
        int groupType = array.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 stands for no padding set in XML and is passed to the policy as it is.
        int dividerPaddingStart =
                array.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = array.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled right after the last read; the values are already in locals.
        array.recycle();
        // The policy is the single store for these settings after construction.
        mCardEffectPolicy =
                new HnCardEffectPreferencePolicy(this, cardType, groupType, dividerPaddingStart, dividerPaddingEnd);
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr,
                R.style.Theme_Magic_HnCardSwitchPreference);
    }

    @Override
    public final int getCardType() {
        return mCardEffectPolicy.getCardType();
    }

    @Override
    public int getGroupType() {
        // Unlike the category, the group type comes from the policy rather than a separate field.
        return mCardEffectPolicy.getGroupType();
    }

    @Override
    public final int getDividerPaddingEnd() {
        return mCardEffectPolicy.getDividerPaddingEnd();
    }

    @Override
    public final int getDividerPaddingStart() {
        return mCardEffectPolicy.getDividerPaddingStart();
    }

    /**
     * 设置cardType
     *
     * @param cardType cardType
     */
    public void setCardType(int cardType) {
        mCardEffectPolicy.setCardType(cardType);
        // Without notifyChanged the bound view would keep the old card type until some other
        // rebind.
        notifyChanged();
    }

    /**
     * 设置右侧边距
     *
     * @param dividerPaddingEnd 右侧边距
     */
    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        mCardEffectPolicy.setDividerPaddingEnd(dividerPaddingEnd);
        // Rebinds so the divider uses the new end padding.
        notifyChanged();
    }

    /**
     * 设置左侧边距
     *
     * @param dividerPaddingStart 左侧边距
     */
    public void setDividerPaddingStart(int dividerPaddingStart) {
        mCardEffectPolicy.setDividerPaddingStart(dividerPaddingStart);
        // Rebinds so the divider uses the new start padding.
        notifyChanged();
    }
}
