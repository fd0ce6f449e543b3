/*
 * Feeds a HwLinearSnapHelper the scroll direction and the current centre item on each scroll,
 * which the helper later uses to pick a fling target.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

class SnapScrollListener extends RecyclerView.OnScrollListener {
    HwLinearSnapHelper helper;

    SnapScrollListener(HwLinearSnapHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A non-positive sum counts as backward; for example, the 0, 0 callback after a layout
        // records -1.
        HwLinearSnapHelper.setScrollDirection(helper, dx + dy > 0 ? 1 : -1);
        HwLinearSnapHelper.updateSnapTarget(helper);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
