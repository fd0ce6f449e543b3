/*
 * Drag callback for card lists whose adapter supplies card types. After each move it restyles the
 * target card and the cards just outside the moved range, and it sends a spacer payload to the
 * item above the range when its need for a group spacer changes. Recover animations use the card
 * animation when the view has an HnCardDrawable background, and the ordinary one otherwise.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnAbsCardAdapter;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardEffectUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * 标准卡片的TouchCallback
 *  TouchCallback：拖拽功能的回调类。
 *
 */
public abstract class HnCardItemTouchCallback extends HnOrdinaryItemTouchCallback {
    private static final String TAG = "HnCardItemTouchCallback";

    /**
     * Restyles the neighbours outside the range between fromPos and toPos, since their first or
     * last position in a card group may have changed. Visible neighbours are redrawn directly;
     * others are notified so they redraw when bound.
     */
    private void drawAdjacentCardBackground(RecyclerView recyclerView, int fromPos, int toPos, int cardDrawableId) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HnCardTypeCallBack)) {
            return;
        }
        HnCardTypeCallBack callback = (HnCardTypeCallBack) adapter;
        int curPos;
        int nextPos;
        // Puts the lower position in curPos and the higher in nextPos; e.g. fromPos 5 and toPos 2
        // give curPos 2 and nextPos 5, so items 1 and 6 are restyled.
        if (fromPos - toPos < 0) {
            curPos = fromPos;
        } else {
            curPos = toPos;
        }
        if (fromPos - toPos < 0) {
            nextPos = toPos;
        } else {
            nextPos = fromPos;
        }
        int preIndex = curPos - 1;
        RecyclerView.ViewHolder preVh = recyclerView.findViewHolderForAdapterPosition(preIndex);
        int nextIndex = nextPos + 1;
        RecyclerView.ViewHolder nextVh = recyclerView.findViewHolderForAdapterPosition(nextIndex);
        // Skips the item above when the range starts at position 0, so index -1 is never touched.
        if (curPos > 0) {
            if (preVh != null) {
                HnCardEffectUtils.drawCardBackground(preVh.itemView, callback, preIndex, cardDrawableId);
            } else {
                adapter.notifyItemChanged(preIndex);
            }
        }
        // Skips the item below when the range already ends at the last item.
        if (nextPos < recyclerView.getAdapter().getItemCount() - 1) {
            if (nextVh != null) {
                HnCardEffectUtils.drawCardBackground(nextVh.itemView, callback, nextIndex, cardDrawableId);
            } else {
                adapter.notifyItemChanged(nextIndex);
            }
        }
    }

    /**
     * A spacer is needed only when both group ids are known (not -1) and differ; e.g. 3 and 4 need
     * one, 3 and 3 or -1 and 4 do not.
     */
    private boolean isNeedSpacer(int itemGroupId, int seletedItemGroupId) {
        return itemGroupId != -1 && seletedItemGroupId != -1
                && seletedItemGroupId != itemGroupId;
    }

    private void notifyCardSpacerPayload(RecyclerView.Adapter adapter, int position) {
        // Uses a payload so the adapter can update only the spacer instead of fully rebinding the
        // item.
        adapter.notifyItemChanged(position, "CardSpacerPayload");
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "getPlayTogetherAnimator start");
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Without a card-type adapter there is no card type to animate with, so the ordinary
        // recover animation is used.
        if (viewHolder == null || viewHolder.itemView == null || !(adapter instanceof HnCardTypeCallBack)) {
            return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
        }
        HnCardTypeCallBack cardTypeCallBack = (HnCardTypeCallBack) adapter;
        int cardType = cardTypeCallBack.getCardType(viewHolder.getAdapterPosition());
        // The card recover animation needs a card drawable background; other backgrounds fall
        // back.
        if (viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
            return HnCardAnimUtils.getNormalRecoverAnim(viewHolder.itemView, cardType);
        } else {
            return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
        }
    }

    @Override
    public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
        // Loads a new interpolator on each call, from the same resource HnCardItemAnimator uses.
        return AnimationUtils.loadInterpolator(recyclerView.getContext(), R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }

    @Override
    protected AnimatorSet getSelectAnim(RecyclerView.ViewHolder viewHolder) {
        AnimatorSet animatorSet = null;
        if (viewHolder != null && viewHolder.itemView != null) {
            View itemView = viewHolder.itemView;
            animatorSet = HnCardAnimUtils.getNormalSelectAnim(itemView);
        }
        return animatorSet;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos,
            RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // The parent move handling runs first; card restyling follows only for an HnAbsCardAdapter
        // in an HwRecyclerView.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof HnAbsCardAdapter) || !(recyclerView instanceof HwRecyclerView)) {
            HnLogger.warning(TAG, "Invalid adapter or recyclerView");
            return;
        }
        HnAbsCardAdapter absCardAdapter = (HnAbsCardAdapter) adapter;
        int cardDrawableId = ((HwRecyclerView) recyclerView).getCardDrawableId();
        // 绘制选中卡片
        HnCardEffectUtils.drawCardBackground(target.itemView, absCardAdapter, fromPos, cardDrawableId);
        // 更新相邻卡片的间隔与背景
        int itemGroupId = absCardAdapter.getCardGroupId(fromPos);
        // Group ids at the two move ends decide whether the item above the range keeps the same
        // spacer.
        int seletedItemGroupId = absCardAdapter.getCardGroupId(toPos);
        int lastPosition;
        // The item just above the moved range, e.g. fromPos 3 and toPos 6 give position 2, and
        // fromPos 6 and toPos 3 also give 2.
        if (fromPos < toPos) {
            lastPosition = fromPos - 1;
        } else {
            lastPosition = toPos - 1;
        }
        if (lastPosition >= 0) {
            int lastItemGroupId = absCardAdapter.getCardGroupId(lastPosition);
            // A payload is sent only when the spacer decision against the fromPos group differs
            // from the one against the toPos group; e.g. groups 1 above, 1 and 2 differ (no spacer
            // versus spacer).
            if (isNeedSpacer(lastItemGroupId, itemGroupId) != isNeedSpacer(lastItemGroupId, seletedItemGroupId)) {
                notifyCardSpacerPayload(adapter, lastPosition);
            }
        }
        drawAdjacentCardBackground(recyclerView, fromPos, toPos, cardDrawableId);
    }
}
