/*
 * Contract for drawing a dragged item view. HnItemTouchHelper's callback forwards selection, both
 * drawing passes with offsets, action state and touch flag, and the final clear to it.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a dragged item and restores it when the drag ends.
 */
public interface HnItemTouchUIUtil {
    void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState,
            boolean isCurrentlyActive);

    void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState,
            boolean isCurrentlyActive);

    void clearView(View view);

    void onSelected(View view);
}
