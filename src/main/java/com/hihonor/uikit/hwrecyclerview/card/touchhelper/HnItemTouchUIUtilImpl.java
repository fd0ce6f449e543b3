/*
 * Moves and lifts a dragged item view. While the user actively drags, onDraw saves the view's
 * elevation in a tag once, raises the view one unit above every other child, and applies the drag
 * offset as translation. clearView puts back the saved elevation and resets the translation.
 * onDrawOver and onSelected do nothing.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchUIUtil的默认实现
 *  ItemTouchUIUtil: 拖拽Item之后帮其还原的类
 *
 */
class HnItemTouchUIUtilImpl implements HnItemTouchUIUtil {

    /**
     * One shared instance; the class holds no state, all per-view state lives in view tags.
     */
    static final HnItemTouchUIUtil INSTANCE = new HnItemTouchUIUtilImpl();
    /**
     * 构造函数
     *
     */
    HnItemTouchUIUtilImpl() {
    }

    /**
     * Returns the highest elevation among the other children, or 0 when there are none or all are
     * at or below 0.
     */
    private static float findMaxElevation(RecyclerView recyclerView, View itemView) {
        final int childCount = recyclerView.getChildCount();
        float max = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            final float elevation = ViewCompat.getElevation(child);
            if (elevation > max) {
                max = elevation;
            }
        }
        return max;
    }

    @Override
    public void clearView(View view) {
        // Uses the tag id from the AndroidX RecyclerView resources, the same id onDraw writes.
        int id = R.id.item_touch_helper_previous_elevation;
        final Object tag = view.getTag(id);
        // Elevation is restored only if onDraw saved one; the tag and translation are reset either
        // way.
        if (tag instanceof Float) {
            ViewCompat.setElevation(view, (Float) tag);
        }
        view.setTag(id, null);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView,
            View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (isCurrentlyActive) {
            int id = R.id.item_touch_helper_previous_elevation;
            Object originalElevation = view.getTag(id);
            // A null tag means this drag has not raised the view yet, so the raise happens once
            // per drag rather than on each frame.
            if (originalElevation == null) {
                originalElevation = ViewCompat.getElevation(view);
                // E.g. siblings at 2 and 4 give 5, so the dragged view is drawn above all of them.
                float newElevation = 1f + findMaxElevation(recyclerView, view);
                ViewCompat.setElevation(view, newElevation);
                view.setTag(id, originalElevation);
            }
        }
        // Translation is applied on every frame, active or not, so the view also follows the
        // recover animation.
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView,
            View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }

    @Override
    public void onSelected(View view) {
    }
}
