package com.hihonor.uikit.hwrecyclerview.card.preference;

/**
 * A preference drawn as (part of) a card.
 */
public interface HnPreferenceCardCallBack {
    /**
     * Card position: 0 whole card, 1 head, 2 middle, 3 tail, 4 no card.
     */
    int getCardType();

    /**
     * Spacer type between card groups.
     */
    int getGroupType();

    /**
     * Start padding of the divider, -1 for the default.
     */
    int getDividerPaddingStart();

    /**
     * End padding of the divider, -1 for the default.
     */
    int getDividerPaddingEnd();
}
