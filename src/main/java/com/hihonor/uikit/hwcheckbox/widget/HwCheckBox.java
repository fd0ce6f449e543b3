package com.hihonor.uikit.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the widget set; the phone variant animates its check mark.
 */
public class HwCheckBox extends CheckBox {
    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
