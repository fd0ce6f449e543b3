/*
 * Subclass of the shared blurred top container that adds no behaviour; both constructors hand
 * their arguments unchanged to the parent's matching constructors.
 */
package com.hihonor.uikit.phone.hnblurbasepattern.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Phone variant of the blurred top container.
 */
public class HnBlurTopContainer extends com.hihonor.uikit.hnblurbasepattern.widget.HnBlurTopContainer {
    public HnBlurTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnBlurTopContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
