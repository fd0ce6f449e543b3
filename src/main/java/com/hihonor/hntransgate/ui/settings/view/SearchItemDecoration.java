/*
 * An item decoration for the search result list that insets each item left and right by a fixed
 * padding. On draw it gives the RecyclerView a background drawable inset by the list's top and
 * bottom padding. onDraw returns once the list has a background, so the drawable is set only when
 * the list has none.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;

/**
 * 搜索结果界面列表的ItemDecoration。
 *
 */
public class SearchItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    private int mLeftRightPadding;

    /**
     * The padding is in pixels and applies to both the left and right sides.
     */
    public SearchItemDecoration(Context context, int padding) {
        mLeftRightPadding = padding;
        mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        // The superclass clears the rect to zero, so top and bottom stay 0.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = mLeftRightPadding;
        outRect.right = mLeftRightPadding;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // This works as a one-time guard, because after the first set the background is non-null
        // and later frames skip it, and a background set elsewhere is never replaced.
        if (parent.getBackground() != null) {
            return;
        }
        // A single-layer LayerDrawable is used so that an inset can be applied to that layer.
        Drawable[] drawableArray = new Drawable[1];
        drawableArray[0] = mContext.getDrawable(R.drawable.search_recycler_bg);
        LayerDrawable layerDrawable = new LayerDrawable(drawableArray);
        // 背景避开列表的上下内边距
        layerDrawable.setLayerInset(0, 0, parent.getPaddingTop(),
                0, parent.getPaddingBottom());
        parent.setBackground(layerDrawable);
    }
}
