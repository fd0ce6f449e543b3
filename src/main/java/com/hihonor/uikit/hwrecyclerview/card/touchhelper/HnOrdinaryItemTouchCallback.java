/*
 * Base drag callback for ordinary items with drag only. Swipe is off and onSwiped does nothing.
 * When an item enters the drag state its pressed look is cleared and a select animation starts,
 * and clearView clears the pressed look again. Subclasses override getSelectAnim and the recover
 * animation to use card styles, while this class uses the ordinary ones.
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
import com.hihonor.uikit.hwrecyclerview.card.utils.HnCardAnimUtils;

/**
 * 可拖拽的标准item的TouchCallback
 *  TouchCallback：拖拽功能的回调类。
 *
 */
public abstract class HnOrdinaryItemTouchCallback extends HnItemTouchHelper.Callback {
    private static final String TAG = "HnOrdinaryItemTouchCallback";
    /**
     * 选择放置目标的阈值
     */
    private static final float CHOOSE_DROP_TARGET_THRESHOLD = 0.8f;

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "clearView start");
        // Pressed state is cleared before the parent cleanup, so the view does not stay
        // highlighted after the drop.
        viewHolder.itemView.setPressed(false);
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Fixed at 250 ms regardless of animation type or distance.
        return 250;
    }

    @Override
    public float getChooseDropTargetThreshold() {
        return CHOOSE_DROP_TARGET_THRESHOLD;
    }

    @Override
    public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        HnLogger.info(TAG, "getPlayTogetherAnimator start");
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The ordinary recover animation needs an item view; without one the parent decides.
        if (viewHolder == null || viewHolder.itemView == null) {
            return super.getPlayTogetherRecoverAnimator(recyclerView, viewHolder);
        }
        return HnCardAnimUtils.getOrdinaryRecoverAnim(viewHolder.itemView);
    }

    @Override
    public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
        // A new interpolator is loaded each time a recover animation needs one.
        return AnimationUtils.loadInterpolator(recyclerView.getContext(), R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
    }

    /**
     * Returns null when there is no holder or view; callers must check for null before start.
     */
    protected AnimatorSet getSelectAnim(RecyclerView.ViewHolder viewHolder) {
        AnimatorSet animatorSet = null;
        if (viewHolder != null && viewHolder.itemView != null) {
            View itemView = viewHolder.itemView;
            animatorSet = HnCardAnimUtils.getOrdinarySelectAnim(itemView);
        }
        return animatorSet;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        // Final, so subclasses cannot turn swipe on.
        return false;
    }

    /**
     * onSelectedChanged
     *
     * @param viewHolder viewHolder
     * @param actionState actionState
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        HnLogger.info(TAG, "onSelectedChanged start viewHolder = " + viewHolder + " actionState = " + actionState);
        // 2 为拖拽状态
        if (actionState == 2) {
            if (viewHolder != null && viewHolder.itemView != null) {
                // Clears the touch highlight before the lift animation so both are not shown
                // together.
                viewHolder.itemView.setPressed(false);
                AnimatorSet animatorSet = getSelectAnim(viewHolder);
                if (animatorSet != null) {
                    animatorSet.start();
                }
            }
        }
        // Called for every state after the local handling, so parent selection bookkeeping always
        // runs.
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * onSwiped
     *
     * @param viewHolder viewHolder
     * @param i i
     */
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }
}
