package com.hihonor.uikit.hwrecyclerview.card.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;

/**
 * Adapter of a card list: items of one group share a card. The card type of a position follows
 * from the groups of its neighbours: alone in its group it is a whole card, else the head, a middle
 * piece or the tail; items of group -1 get no card.
 *
 * @param <VH> view holder
 */
public abstract class HnAbsCardAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements HnCardTypeCallBack {
    private static final int NO_GROUP = -1;

    private static final int CARD_WHOLE = 0;

    private static final int CARD_HEAD = 1;

    private static final int CARD_MIDDLE = 2;

    private static final int CARD_TAIL = 3;

    private static final int NO_CARD = 4;

    /**
     * @param position adapter position
     * @return id of the card group of the item, -1 for an item outside any card
     */
    public abstract int getCardGroupId(int position);

    @Override
    public int getCardType(int position) {
        int groupId = groupAt(position);
        if (groupId == NO_GROUP) {
            return NO_CARD;
        }
        boolean isSameAsPrevious = groupAt(position - 1) == groupId;
        boolean isSameAsNext = groupAt(position + 1) == groupId;
        if (isSameAsPrevious) {
            return isSameAsNext ? CARD_MIDDLE : CARD_TAIL;
        }
        return isSameAsNext ? CARD_HEAD : CARD_WHOLE;
    }

    private int groupAt(int position) {
        return position < 0 || position >= getItemCount() ? NO_GROUP : getCardGroupId(position);
    }

    @Override
    public boolean isApplyCardEffectByDecoration() {
        return false;
    }

    /**
     * @return -1: the card drawable's default
     */
    @Override
    public int getDividerPaddingStart(int position) {
        return -1;
    }

    @Override
    public int getDividerPaddingEnd(int position) {
        return -1;
    }

    /**
     * @return -1: the card drawable's default
     */
    @Override
    public int getCardPaddingStart(int position) {
        return -1;
    }

    @Override
    public int getCardPaddingEnd(int position) {
        return -1;
    }

    @Override
    public int getInsetStartOffset() {
        return 0;
    }

    @Override
    public int getInsetEndOffset() {
        return 0;
    }
}
