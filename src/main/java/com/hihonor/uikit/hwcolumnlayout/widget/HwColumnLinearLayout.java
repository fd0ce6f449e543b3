/*
 * A LinearLayout subclass with no behaviour of its own: both shorter constructors chain to the
 * three-argument one, which hands everything to the platform layout.
 */
package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout of the widget set.
 */
public class HwColumnLinearLayout extends LinearLayout {
    public HwColumnLinearLayout(Context context) {
        // A null attribute set leaves style and theme defaults in force.
        this(context, null);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwColumnLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
