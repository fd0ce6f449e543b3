/*
 * Plain TextView subclass; the shorter constructors chain to the three-argument one.
 */
package com.hihonor.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the widget set.
 */
public class HwTextView extends TextView {
    public HwTextView(Context context) {
        this(context, null);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        // Defaults to the platform text view style, as a plain TextView would.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
