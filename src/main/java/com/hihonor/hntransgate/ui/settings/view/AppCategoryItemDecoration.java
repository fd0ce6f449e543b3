package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hntransgate.ui.settings.adapter.BaseServiceAdapter;

/**
 * Spacing of the services editor's lists, from the item positions its adapters report. In the
 * catalogue grid every item gets the side padding, and the start column also the extra padding
 * of the landscape layout. In the single column of added services the padding is the gap between
 * items, and a scrolling column also keeps it below its last item.
 */
public class AppCategoryItemDecoration extends RecyclerView.ItemDecoration {
    private final int mCount;

    private final int mPadding;

    private int mExtraLeftPadding;

    private boolean mHasRecyclerScroll;

    /**
     * Constructor.
     *
     * @param context context
     * @param count columns
     * @param padding side padding of a grid item, or the gap between items of a single column
     * @param itemHeight height of one item
     * @param screenHeight height the list may take
     */
    public AppCategoryItemDecoration(Context context, int count, int padding, int itemHeight, int screenHeight) {
        mCount = count;
        mPadding = padding;
    }

    public void setExtraLeftPadding(int extraLeftPadding) {
        mExtraLeftPadding = extraLeftPadding;
    }

    public void setHasRecyclerScroll(boolean hasRecyclerScroll) {
        mHasRecyclerScroll = hasRecyclerScroll;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof BaseServiceAdapter)) {
            return;
        }
        BaseServiceAdapter adapter = (BaseServiceAdapter) parent.getAdapter();
        if (mCount == 1) {
            outRect.top = adapter.isFirst(position) ? 0 : mPadding;
            outRect.bottom = mHasRecyclerScroll && adapter.isLastItem(position) ? mPadding : 0;
            return;
        }
        if (position >= adapter.getData().size()) {
            return;
        }
        boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        outRect.left = mPadding;
        outRect.right = mPadding;
        if (adapter.isStart(position, isRtl)) {
            if (isRtl) {
                outRect.right += mExtraLeftPadding;
            } else {
                outRect.left += mExtraLeftPadding;
            }
        }
    }
}
