/*
 * Drag callback for cards that each form their own group. It shortens the animation time to 200 ms
 * and uses the single-group recover animation when the adapter supplies card types and the view
 * has a card drawable background. In every other case it defers to HnCardItemTouchCallback.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.card.HnCardTypeCallBack;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * 独立成组标准卡片的拖拽基类，独立成组卡片可继承此类
 *  TouchCallback：拖拽功能的回调类。
 *
 */
public abstract class HnSingleCardGroupTouchCallback extends HnCardItemTouchCallback {
    private static final String TAG = "HnSingleCardItemTouchCallback";

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Fixed 200 ms, shorter than the 250 ms of the ordinary callback.
        return 200;
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "getPlayTogetherAnimator start");
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // No view to animate, so the parent chain picks the fallback.
        if (viewHolder == null || viewHolder.itemView == null) {
            return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
        }
        // Both checks must pass for the single-group animation; otherwise the parent's card or
        // ordinary animation is used.
        if (adapter instanceof HnCardTypeCallBack) {
            if (viewHolder.itemView.getBackground() instanceof HnCardDrawable) {
                return HnCardAnimUtils.getSingleCardGroupRecoverAnim(viewHolder.itemView);
            }
        }
        return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);

    }
}
