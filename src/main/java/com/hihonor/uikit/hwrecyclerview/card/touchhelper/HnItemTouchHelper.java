/*
 * Extends ItemTouchHelper with a callback that controls how dragged items look and return.
 * Attaching hands the RecyclerView to that callback, which needs it before any drop can animate.
 * When a drag starts, the callback remembers the dragged holder. When the helper goes idle, it
 * records the holder's offset and time and starts an optional companion animator. While the helper
 * redraws the returning item, the callback replaces the helper's offsets with its own interpolated
 * ones, until clearView releases the holder. All drawing goes through
 * HnItemTouchUIUtilImpl.INSTANCE.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Drag-to-reorder for card lists. Its callback picks drop targets by how far the dragged item
 * covers them, and lets a dropped item play its own animation (scale, elevation, card corners)
 * while it glides back into place with the callback's interpolator.
 */
public class HnItemTouchHelper extends ItemTouchHelper {
    private final Callback mCallback;

    public HnItemTouchHelper(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // startRecover returns early while this is null, so before attachment a dropped item gets
        // no custom recovery.
        mCallback.mRecyclerView = recyclerView;
    }

    /**
     * Callback of a {@link HnItemTouchHelper}.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        private static final float DEFAULT_CHOOSE_DROP_TARGET_THRESHOLD = 0.5f;

        private RecyclerView mRecyclerView;

        private RecyclerView.ViewHolder mDraggedHolder;

        /**
         * The holder gliding back now, together with its start offsets, start time, duration and
         * interpolator. startRecover sets them and clearView releases the holder.
         */
        private RecyclerView.ViewHolder mRecoveringHolder;

        private float mRecoverStartX;

        private float mRecoverStartY;

        private long mRecoverStartTime;

        private long mRecoverDuration;

        private Interpolator mRecoverInterpolator;

        /**
         * @return part of a target's size that the dragged item must cover before they swap
         */
        public float getChooseDropTargetThreshold() {
            return DEFAULT_CHOOSE_DROP_TARGET_THRESHOLD;
        }

        /**
         * @return animator played together with the drop of the item, or null for none
         */
        public Animator getPlayTogetherRecoverAnimator(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return null;
        }

        /**
         * @return interpolator of the dropped item's way back into place, or null for the default
         */
        public Interpolator getRecoverAnimatorInterpolator(RecyclerView recyclerView) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected,
                List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            View selectedView = selected.itemView;
            // curX and curY are where the dragged view's left and top now are, so dx and dy give
            // the drag direction relative to its laid-out place.
            int dx = curX - selectedView.getLeft();
            int dy = curY - selectedView.getTop();
            float threshold = getChooseDropTargetThreshold();
            RecyclerView.ViewHolder winner = null;
            float winnerScore = 0;
            for (RecyclerView.ViewHolder target : dropTargets) {
                View view = target.itemView;
                float score = 0;
                // When moving down, a target lower than the dragged item scores how far the
                // dragged bottom edge has passed the target's threshold line. For a target with
                // top 200, height 100 and threshold 0.5, the line is at 250; curY 160 with height
                // 100 puts the bottom at 260, for a score of 10.
                if (dy > 0 && view.getBottom() > selectedView.getBottom()) {
                    score = curY + selectedView.getHeight() - (view.getTop() + view.getHeight() * threshold);
                } else if (dy < 0 && view.getTop() < selectedView.getTop()) {
                    // When moving up, the score is how far the dragged top is above the line at
                    // the target's bottom minus threshold times height.
                    score = view.getBottom() - view.getHeight() * threshold - curY;
                } else if (dx > 0 && view.getRight() > selectedView.getRight()) {
                    score = curX + selectedView.getWidth() - (view.getLeft() + view.getWidth() * threshold);
                } else if (dx < 0 && view.getLeft() < selectedView.getLeft()) {
                    score = view.getRight() - view.getWidth() * threshold - curX;
                }
                // The comparison is strict and starts from 0, so only a positive score can win.
                // The highest score wins, ties go to the earlier target, and null keeps the item
                // in place.
                if (score > winnerScore) {
                    winnerScore = score;
                    winner = target;
                }
            }
            return winner;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                mDraggedHolder = viewHolder;
                HnItemTouchUIUtilImpl.INSTANCE.onSelected(viewHolder.itemView);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && mDraggedHolder != null) {
                // Only the end of a drag starts a recovery; going idle with no drag recorded does
                // nothing.
                startRecover(mDraggedHolder);
                mDraggedHolder = null;
            }
        }

        private void startRecover(RecyclerView.ViewHolder holder) {
            if (mRecyclerView == null) {
                return;
            }
            mRecoveringHolder = holder;
            mRecoverStartX = holder.itemView.getTranslationX();
            mRecoverStartY = holder.itemView.getTranslationY();
            mRecoverStartTime = AnimationUtils.currentAnimationTimeMillis();
            // The remaining way home is the negated offset, passed as dx and dy to
            // ItemTouchHelper's duration rule.
            mRecoverDuration = getAnimationDuration(mRecyclerView, ItemTouchHelper.ANIMATION_TYPE_DRAG,
                    -mRecoverStartX, -mRecoverStartY);
            mRecoverInterpolator = getRecoverAnimatorInterpolator(mRecyclerView);
            Animator animator = getPlayTogetherRecoverAnimator(mRecyclerView, holder);
            if (animator != null) {
                animator.start();
            }
        }

        @Override
        public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            float x = dX;
            float y = dY;
            // Only the returning holder, no longer touched, is redrawn this way, and only when
            // there is an interpolator and a positive duration. Otherwise the helper's own offsets
            // pass through.
            if (!isCurrentlyActive && viewHolder == mRecoveringHolder && mRecoverInterpolator != null
                    && mRecoverDuration > 0) {
                // The fraction is clamped at 1, so after the duration the offset is 0. With a
                // start offset of 120, a 250 ms duration and a linear interpolator, at 125 ms the
                // remaining part is 0.5, so y = 60.
                float fraction = Math.min(1f,
                        (AnimationUtils.currentAnimationTimeMillis() - mRecoverStartTime) / (float) mRecoverDuration);
                float remaining = 1f - mRecoverInterpolator.getInterpolation(fraction);
                x = mRecoverStartX * remaining;
                y = mRecoverStartY * remaining;
            }
            HnItemTouchUIUtilImpl.INSTANCE.onDraw(canvas, recyclerView, viewHolder.itemView, x, y, actionState,
                    isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            HnItemTouchUIUtilImpl.INSTANCE.onDrawOver(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState,
                    isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Releasing the holder keeps a stale recovery from bending later draws of the same
            // holder.
            if (viewHolder == mRecoveringHolder) {
                mRecoveringHolder = null;
            }
            HnItemTouchUIUtilImpl.INSTANCE.clearView(viewHolder.itemView);
        }
    }
}
