/*
 * A LinearLayout whose constructors wrap the incoming context with HwWidgetCompat.wrapContext,
 * using the default style attribute and the pattern theme, before handing it to the superclass.
 * The wrapping sits in a static method because it has to run inside the arguments of the super
 * call.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnBlurMaskContainer extends LinearLayout {
    public HnBlurMaskContainer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    public HnBlurMaskContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
    }

    private static Context wrapContext(Context context, int defStyle) {
        return HwWidgetCompat.wrapContext(context, defStyle, R.style.Theme_Magic_HnBlurBasePattern);
    }
}
