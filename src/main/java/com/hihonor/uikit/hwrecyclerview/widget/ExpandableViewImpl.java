package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

/**
 * Expandable part of an item: the item view itself.
 */
class ExpandableViewImpl extends AbstractExpandableView {
    @Override
    public View getExpandableView(View view) {
        return view;
    }
}
