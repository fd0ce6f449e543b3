/*
 * Sets the vertical gaps above the first and below the last dock item against the screen height.
 * If all items fit, and either the count is at or under the decoration threshold or the screen is
 * no taller than that many items, the slack is split evenly. For example, a 2400 px screen with
 * five 200 px items leaves 1400 px, so 700 px goes above and 700 px below. Otherwise the first
 * item is pushed down and the last gets the fixed bottom gap given to the constructor.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;

public class DockItemDecoration extends RecyclerView.ItemDecoration {
    private final int mBottomDiff;

    public DockItemDecoration(int bottomDiff) {
        mBottomDiff = bottomDiff;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, itemView, parent, state);
        int position = parent.getChildAdapterPosition(itemView);
        RecyclerView.Adapter adapter = parent.getAdapter();
        Resources resources = itemView.getResources();

        final float svIconDockBottomPaddingDp = 18.0f;
        final float layoutProportion = 0.875f;
        final float serviceIconRoundingPad = 0.505f;

        int svIconDockBottomPaddingPx = CommonUtils.pxFromDp(svIconDockBottomPaddingDp, resources.getDisplayMetrics());
        int dockLayoutHeight = resources.getDisplayMetrics().heightPixels;

        // Measures with 0 specs, which means unspecified, to get the item's natural height. Every
        // item is assumed to share this height.
        itemView.measure(0, 0);
        int viewHeight = itemView.getMeasuredHeight();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        int decorationServiceLimit = resources.getInteger(R.integer.recycler_view_decoration_service_threshold);
        int needSpaceHeight = viewHeight * itemCount;

        if (needSpaceHeight <= dockLayoutHeight
                && (itemCount <= decorationServiceLimit || dockLayoutHeight <= decorationServiceLimit * viewHeight)) {
            int diff = dockLayoutHeight - needSpaceHeight;
            if (position == 0) {
                outRect.top = (int) (diff * 0.5f);
            }
            if (position == itemCount - 1) {
                outRect.bottom = (int) (diff * 0.5f);
            }
        } else {
            if (position == 0) {
                // The top gap leaves room for the whole items that fit in 87.5% of the screen
                // minus 18 dp, plus about half an item. With a 2400 px screen, 54 px padding and
                // 200 px items, 2046/200 gives 10, and 10.505*200 rounds to 2101, so the top gap
                // is 299 px.
                float serviceIconY = layoutProportion * dockLayoutHeight - svIconDockBottomPaddingPx;
                int serviceIconRoundY = (int) (serviceIconY / viewHeight);
                float serviceIconRoundYFloat = serviceIconRoundY + serviceIconRoundingPad;
                int needShowHeight = Math.round(viewHeight * serviceIconRoundYFloat);
                int diff = dockLayoutHeight - needShowHeight;
                outRect.top = diff;
            }
            if (position == itemCount - 1) {
                outRect.bottom = mBottomDiff;
            }
        }
    }
}
