package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snap helper for linear lists. Its static accessors let same-package listeners and scrollers
 * reach its scroll direction, its snap target and its RecyclerView.
 */
public abstract class HwLinearSnapHelper extends SnapHelper {
    static int setScrollDirection(HwLinearSnapHelper helper, int direction) {
        throw null;
    }

    static void updateSnapTarget(HwLinearSnapHelper helper) {
        throw null;
    }

    static RecyclerView getRecyclerView(HwLinearSnapHelper helper) {
        throw null;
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
