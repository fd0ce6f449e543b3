package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

/**
 * The part of a list item that expands and collapses.
 */
public interface ExpandableView {
    /**
     * Finds the expandable part when the item's holder view is attached.
     *
     * @param holderView the item view
     * @return the expandable view, or null when the item has none
     */
    View initExpandableViewWhenAttached(View holderView);

    boolean isExpandableViewExists();

    void destroyExpandableViewWhenDetached();

    /**
     * @return height in pixels that the item grows by when expanded
     */
    int getTotalExpandHeight();
}
