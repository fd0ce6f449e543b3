/*
 * Subclass of the shared blur base pattern that adds no behaviour; both constructors hand their
 * arguments unchanged to the parent's matching constructors.
 */
package com.hihonor.uikit.phone.hnblurbasepattern.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Phone variant of the blur base pattern.
 */
public class HnBlurBasePattern extends com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern {
    public HnBlurBasePattern(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnBlurBasePattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
