/*
 * Smooth scroller that HwLinearSnapHelper uses to move a fling's target item so that it is centred
 * rather than aligned to an edge.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

class SnapSmoothScroller extends LinearSmoothScroller {
    HwLinearSnapHelper helper;

    SnapSmoothScroller(HwLinearSnapHelper target, Context context) {
        super(context);
        helper = target;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        int dpi = displayMetrics.densityDpi;
        // Milliseconds per pixel. Example: at 480 dpi this gives 300 / 480 = 0.625, the same value
        // used when the density is not positive.
        return dpi > 0 ? 300f / dpi : 0.625f;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        if (null != HwLinearSnapHelper.getRecyclerView(helper)) {
            int[] distances = helper.calculateDistanceToFinalSnap(
                    HwLinearSnapHelper.getRecyclerView(helper).getLayoutManager(), targetView);
            // The time comes from the longer of the two axis distances, so a diagonal move
            // finishes together. A time of 0 leaves the action unchanged.
            int time = calculateTimeForDeceleration(Math.max(Math.abs(distances[0]), Math.abs(distances[1])));
            if (time > 0) {
                action.update(distances[0], distances[1], time, mDecelerateInterpolator);
            }
        }
    }
}
