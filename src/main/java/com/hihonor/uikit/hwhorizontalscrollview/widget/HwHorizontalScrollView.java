/*
 * Adds nothing to the platform HorizontalScrollView; it has only the attribute-set constructor,
 * which suits XML inflation.
 */
package com.hihonor.uikit.hwhorizontalscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view of the widget set.
 */
public class HwHorizontalScrollView extends HorizontalScrollView {
    public HwHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
