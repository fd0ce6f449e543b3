/* Stand-in for the Honor OS framework's HwToolbarMenuView: the AOSP ActionMenuView. */
package com.hihonor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ActionMenuView;

public class HwToolbarMenuView extends ActionMenuView {
    public HwToolbarMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
