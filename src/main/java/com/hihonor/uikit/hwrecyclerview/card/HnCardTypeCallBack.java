package com.hihonor.uikit.hwrecyclerview.card;

/**
 * Card layout of a list: which part of a card each position draws and its paddings.
 */
public interface HnCardTypeCallBack {
    /**
     * @param position adapter position
     * @return 0 whole card, 1 head, 2 middle, 3 tail, 4 no card
     */
    int getCardType(int position);

    /**
     * Whether an item decoration draws the cards instead of the item backgrounds.
     */
    boolean isApplyCardEffectByDecoration();

    int getDividerPaddingStart(int position);

    int getDividerPaddingEnd(int position);

    int getCardPaddingStart(int position);

    int getCardPaddingEnd(int position);

    /**
     * Extra start inset of the cards (safe insets), in pixels.
     */
    int getInsetStartOffset();

    /**
     * Extra end inset of the cards (safe insets), in pixels.
     */
    int getInsetEndOffset();
}
