/*
 * Stores the card settings one card-style preference was created with and resolves its card type.
 * When the stored card type is -1, getCardType looks at the preference's parent. If that parent is
 * a HnCardPreferenceCategory, the type comes from where the preference sits among the category's
 * visible children; otherwise it is 0. The other values are kept as given and returned by plain
 * getters, and setters store a new value only when it differs. Nothing is cached, so each call
 * reflects the current order and visibility of the children.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * Holds the card settings of a preference and works out its card position inside a card category.
 */
final class HnCardEffectPreferencePolicy {
    private static final String TAG = "HnCardEffectPreferencePolicy";

    /**
     * The preference this policy serves; its parent is inspected and its identity compared with
     * siblings when the card type is resolved.
     */
    private Preference mPreference;
    private int mGroupTypeByUser;
    /**
     * -1 means resolve from position; any other value is returned as is by getCardType.
     */
    private int mCardTypeByUser;
    private int mDividerPaddingStart;
    private int mDividerPaddingEnd;

    /**
     * HnCardEffectPreferencePolicy
     *
     * @param preference  preference
     * @param cardType    card type
     * @param groupType   group type
     * @param start       start padding
     * @param end         end padding
     */
    HnCardEffectPreferencePolicy(Preference preference, int cardType, int groupType, int start, int end) {
        mPreference = preference;
        mCardTypeByUser = cardType;
        mGroupTypeByUser = groupType;
        mDividerPaddingStart = start;
        mDividerPaddingEnd = end;
        HnLogger.debug(TAG, "card type = " + mCardTypeByUser);
    }

    /**
     * Returns 0 when the parent is not a HnCardPreferenceCategory, which also covers a preference
     * not yet in any group since instanceof is false for null, or when the preference does not
     * implement HnPreferenceCardCallBack.
     */
    private int getCardBgType() {
        PreferenceGroup parent = mPreference.getParent();
        if (parent instanceof HnCardPreferenceCategory && (mPreference instanceof HnPreferenceCardCallBack)) {
            HnCardPreferenceCategory category = (HnCardPreferenceCategory) parent;
            return getChildCardType(category);
        }
        return 0;
    }

    // Position of this preference among the visible children: 0 whole, 1 head, 2 middle, 3 tail.
    private int getChildCardType(HnCardPreferenceCategory category) {
        int cardTypeOfChild;
        Preference firstPreference = getFirstVisiblePreference(category);
        Preference lastPreference = getLastVisiblePreference(category);
        // Example for category type 4: visible A, hidden B, visible C gives A 1 and C 3; a single
        // visible child matches both ends and gets 0; a hidden preference matches neither end and
        // gets 2.
        if (category.getCardType() == 4) {
            if (mPreference == firstPreference && mPreference == lastPreference) {
                cardTypeOfChild = 0;
            } else if (mPreference == firstPreference) {
                cardTypeOfChild = 1;
            } else if (mPreference == lastPreference) {
                cardTypeOfChild = 3;
            } else {
                cardTypeOfChild = 2;
            }
        } else if (category.getCardType() == 1) {
            if (mPreference == lastPreference) {
                cardTypeOfChild = 3;
            } else {
                cardTypeOfChild = 2;
            }
        } else {
            // Any other category type is logged as an error and treated as 0.
            HnLogger.error(TAG, "HnCardPreferenceCategory card type is wrong.");
            cardTypeOfChild = 0;
        }
        return cardTypeOfChild;
    }

    public int getCardType() {
        HnLogger.debug(TAG, "mCardType = " + mCardTypeByUser);
        // Resolution runs on every call, so hiding or showing a sibling changes the result without
        // touching this policy.
        if (mCardTypeByUser == -1) {
            return getCardBgType();
        } else {
            return mCardTypeByUser;
        }
    }

    public int getDividerPaddingEnd() {
        return this.mDividerPaddingEnd;
    }

    public int getDividerPaddingStart() {
        return this.mDividerPaddingStart;
    }

    /**
     * getFirstVisiblePreference
     *
     * @param group group
     * @return Preference
     */
    public Preference getFirstVisiblePreference(PreferenceGroup group) {
        // Scans from index 0; an empty group or one with every child hidden yields null, which
        // never equals the preference.
        final int length = group.getPreferenceCount();
        Preference cur;
        for (int i = 0; i < length; i++) {
            cur = group.getPreference(i);
            if (cur.isVisible()) {
                return cur;
            }
        }
        return null;
    }

    public int getGroupType() {
        return mGroupTypeByUser;
    }

    /**
     * getLastVisiblePreference
     *
     * @param group group
     * @return Preference
     */
    public Preference getLastVisiblePreference(PreferenceGroup group) {
        Preference cur;
        // Same test scanning from the last index down; null under the same conditions.
        for (int i = group.getPreferenceCount() - 1; i >= 0; i--) {
            cur = group.getPreference(i);
            if (cur.isVisible()) {
                return cur;
            }
        }
        return null;
    }

    public void setCardType(int cardType) {
        // Equal values return early; the wrapping preference calls notifyChanged either way.
        // Passing -1 switches back to position-based resolution.
        if (mCardTypeByUser == cardType) {
            return;
        }
        mCardTypeByUser = cardType;
    }

    public void setDividerPaddingEnd(int dividerPaddingEnd) {
        if (mDividerPaddingEnd == dividerPaddingEnd) {
            return;
        }
        mDividerPaddingEnd = dividerPaddingEnd;
    }

    public void setDividerPaddingStart(int dividerPaddingStart) {
        if (mDividerPaddingStart == dividerPaddingStart) {
            return;
        }
        mDividerPaddingStart = dividerPaddingStart;
    }

    public void setGroupType(int groupType) {
        if (mGroupTypeByUser == groupType) {
            return;
        }
        mGroupTypeByUser = groupType;
    }
}
