/*
 * Snaps a linear list so that an item's centre lines up with the list's centre. Attaching adds a
 * SnapScrollListener that, on each scroll, records the scroll direction and the position of the
 * item nearest the centre. A fling then targets the next item in the fling's direction, and
 * SnapSmoothScroller moves it using calculateDistanceToFinalSnap. An optional SnapListener can
 * refuse a position, which cancels the snap. The static methods let these package classes reach
 * the helper's private state.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public abstract class HwLinearSnapHelper extends SnapHelper {
    /**
     * Called from SnapScrollListener's onScrolled with 1 or -1; returns the stored value.
     */
    static int setScrollDirection(HwLinearSnapHelper helper, int direction) {
        helper.mScrollDirection = direction;
        return direction;
    }

    /**
     * Stays NO_POSITION when the helper is detached, the list has no layout manager, or no child
     * is laid out.
     */
    static void updateSnapTarget(HwLinearSnapHelper helper) {
        RecyclerView.LayoutManager layoutManager = helper.mRecyclerView == null
                ? null : helper.mRecyclerView.getLayoutManager();
        View snapView = layoutManager == null ? null : helper.findCenterView(layoutManager);
        helper.mSnapTargetPosition = snapView == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(snapView);
    }

    static RecyclerView getRecyclerView(HwLinearSnapHelper helper) {
        return helper.mRecyclerView;
    }

    private RecyclerView mRecyclerView;

    /**
     * 1 when the list last scrolled forward, -1 backward.
     */
    private int mScrollDirection = 1;

    /**
     * Position of the item nearest the centre while scrolling.
     */
    private int mSnapTargetPosition = RecyclerView.NO_POSITION;

    private SnapListener mSnapListener;

    /**
     * Kept so that a later attach can remove it; otherwise two listeners would update the same
     * direction and target.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    public void setSnapListener(SnapListener listener) {
        mSnapListener = listener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // SnapHelper's own attach runs first. Then the previous list's listener is removed before
        // a listener is added to the new list, and a null list leaves none.
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mScrollListener = null;
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            mScrollListener = new SnapScrollListener(this);
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Distance that brings the target's centre to the list's centre.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 is the horizontal distance and index 1 the vertical; an axis the layout cannot
        // scroll stays 0. Example: a 1000-pixel vertical list without padding has its centre at
        // 500. A child starting at 600 and 200 tall has its centre at 700, so it must scroll 200
        // forward.
        int[] distances = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            distances[0] = distanceToCenter(targetView, OrientationHelper.createHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            distances[1] = distanceToCenter(targetView, OrientationHelper.createVerticalHelper(layoutManager));
        }
        return distances;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View centerView = findCenterView(layoutManager);
        // When the listener refuses the centre item, returning null means no snap is made for it.
        if (centerView != null && mSnapListener != null
                && mSnapListener.isTargetNoSnap(layoutManager.getPosition(centerView))) {
            return null;
        }
        return centerView;
    }

    /**
     * A fling moves one item on from the item nearest the centre, in the fling's direction.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int itemCount = layoutManager.getItemCount();
        // If no scroll has been seen yet, the target is unknown and is worked out now from the
        // laid-out children.
        if (mSnapTargetPosition == RecyclerView.NO_POSITION) {
            updateSnapTarget(this);
        }
        if (itemCount == 0 || mSnapTargetPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        // Zero velocity falls back to the last scroll direction. Example: with centre item 5, a
        // fling with velocity -3000 gives direction -1 and target 4.
        int direction = velocity == 0 ? mScrollDirection : Integer.signum(velocity);
        // The target is clamped to the list, so a fling past the first or last item targets that
        // item.
        int target = Math.max(0, Math.min(itemCount - 1, mSnapTargetPosition + direction));
        if (mSnapListener != null && mSnapListener.isTargetNoSnap(target)) {
            return RecyclerView.NO_POSITION;
        }
        return target;
    }

    @Override
    protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
        // Needs a layout manager that gives scroll vectors and an attached list, whose context the
        // scroller uses; otherwise no snap scroller is made.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) || mRecyclerView == null) {
            return null;
        }
        return new SnapSmoothScroller(this, mRecyclerView.getContext());
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? OrientationHelper.createHorizontalHelper(layoutManager)
                : OrientationHelper.createVerticalHelper(layoutManager);
        // The centre of the visible space between the paddings, using integer division.
        int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int distance = Math.abs(helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 - center);
            // Strict less-than keeps the earliest child on a tie. Only laid-out children are
            // checked, and with none the result is null.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private static int distanceToCenter(View targetView, OrientationHelper helper) {
        int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
        // Positive when the child's centre is past the list centre, so scrolling forward by this
        // amount aligns the two.
        return childCenter - (helper.getStartAfterPadding() + helper.getTotalSpace() / 2);
    }

    /**
     * Callback completed listener
     */
    public interface SnapListener {
        /**
         * Call back after you have determined the snap item
         * You can freeze snap on a certain item
         *
         * @param targetPosition snap item position
         * @return whether targetPosition can be place align center
         */
        boolean isTargetNoSnap(int targetPosition);
    }
}
