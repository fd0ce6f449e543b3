/*
 * Gives a preference category the card look and tracks which of its children are the first and
 * last visible ones. The constructor reads the card type, group spacer type and divider paddings
 * from XML attributes and passes them to an HnCardEffectPreferencePolicy. The card getters and
 * setters delegate to that policy, except the group type, which this class also keeps itself.
 * Whenever the child hierarchy changes, a posted runnable shifts the current first and last
 * visible preferences into the old fields and asks the policy for new ones.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * 卡片设计规范的PreferenceCategory
 *  PreferenceCategory: 代表一个新的preference为组，定义了一组preference的名称。
 *
 */
public class HnCardPreferenceCategory extends PreferenceCategory implements HnPreferenceCardCallBack {
    private static final String TAG = "HnCardPreferenceCategory";

    /**
     * Holds the card type, group type and divider paddings; every card getter except getGroupType
     * reads from here.
     */
    private HnCardEffectPreferencePolicy mCardEffectPolicy;

    /**
     * Kept outside the policy as well, and getGroupType returns this copy, so it stays at the
     * value read in the constructor.
     */
    private int mGroupType;

    /**
     * 通过handler延后刷新首尾可见的preference
     */
    public Handler mHandler = new Handler();

    /**
     * The work posted on each hierarchy change, so the visible-preference refresh runs after the
     * change is done rather than inside it.
     */
    public Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            updatePreference();
        }
    };

    /**
     * Old fields hold the values from the previous refresh; they are null until two refreshes have
     * run.
     */
    public Preference mOldFirstVisiblePreference;
    public Preference mLastVisiblePreference;
    public Preference mFirstVisiblePreference;
    public Preference mOldLastVisiblePreference;

    public HnCardPreferenceCategory(Context context) {
        this(context, null);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnCardPreferenceCategoryStyle);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Attributes are read through the caller's context, not the wrapped one passed to super,
        // so theme defaults in the wrapped theme do not feed these values.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwCardPreference,
                defStyleAttr, defStyleRes);
        // The default card type here is 1, while the switch preference defaults to -1.
        int cardType = array.getInt(R.styleable.HwCardPreference_hnCardType, 1);
        int groupType = array.getInt(R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        mGroupType = groupType;
        // -1 marks a padding that is not set in XML; the policy receives it unchanged.
        int dividerPaddingStart =
                array.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd =
                array.getDimensionPixelSize(R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // The TypedArray must be recycled before the policy is built, and no value is read from it
        // afterwards.
        array.recycle();


        mCardEffectPolicy =
                new HnCardEffectPreferencePolicy(this, cardType, groupType, dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Order matters: the current values are copied to the old fields before the policy recomputes
     * them, so each pair keeps the previous result and the new one.
     */
    private void updatePreference() {
        mOldFirstVisiblePreference = mFirstVisiblePreference;
        mOldLastVisiblePreference = mLastVisiblePreference;
        mFirstVisiblePreference = mCardEffectPolicy.getFirstVisiblePreference(this);
        mLastVisiblePreference = mCardEffectPolicy.getLastVisiblePreference(this);
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr,
                R.style.Theme_Magic_HnCardPreferenceCategory);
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
        return mGroupType;
    }

    @Override
    protected void notifyHierarchyChanged() {
        // Removing before posting merges several hierarchy changes in one handler turn into a
        // single refresh, e.g. three child additions give one updatePreference call.
        mHandler.removeCallbacks(mSyncRunnable);
        mHandler.post(mSyncRunnable);
        super.notifyHierarchyChanged();
    }

    /**
     * 设置cardType
     *
     * @param cardType cardType
     */
    public void setCardType(int cardType) {
        mCardEffectPolicy.setCardType(cardType);
        // Tells the preference framework to rebind this category so the new card type is drawn.
        notifyChanged();
    }
    /**
     * 设置右侧边距
     *
     * @param dividerPaddingEnd 右侧边距
     */
    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        mCardEffectPolicy.setDividerPaddingEnd(dividerPaddingEnd);
        // Same rebind as setCardType, so the new end padding shows right away.
        notifyChanged();
    }

    /**
     * 设置左侧边距
     *
     * @param dividerPaddingStart 左侧边距
     */
    public void setDividerPaddingStart(int dividerPaddingStart) {
        mCardEffectPolicy.setDividerPaddingStart(dividerPaddingStart);
        notifyChanged();
    }
}
