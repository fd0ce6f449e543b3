/*
 * Hides the alphabet overlay when its list scrolls, through AlphaIndexScroller.hideOverlay, which
 * fades the overlay only while it is shown.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class OverlayScrollListener extends RecyclerView.OnScrollListener {
    AlphaIndexScroller scroller;

    OverlayScrollListener(AlphaIndexScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        // For a grid, a callback with no movement along the grid's own axis is ignored, such as
        // onScrolled(0, 0) after a layout pass. Any other layout manager hides the overlay on
        // every callback.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (gridLayoutManager.getOrientation() == RecyclerView.VERTICAL && dy == 0) {
                return;
            }
            if (gridLayoutManager.getOrientation() == RecyclerView.HORIZONTAL && dx == 0) {
                return;
            }
        }
        AlphaIndexScroller.hideOverlay(scroller);
    }
}
