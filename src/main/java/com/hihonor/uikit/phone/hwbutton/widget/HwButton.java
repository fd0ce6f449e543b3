/*
 * Subclass of the shared button that adds no behaviour; its two constructors pass their arguments
 * unchanged to the parent's matching ones.
 */
package com.hihonor.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Phone variant of the button.
 */
public class HwButton extends com.hihonor.uikit.hwbutton.widget.HwButton {
    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
