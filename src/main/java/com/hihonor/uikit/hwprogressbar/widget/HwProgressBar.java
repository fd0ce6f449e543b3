/*
 * Progress bar that uses the platform progressBarStyle by default. Its factory builds a spinner
 * whose indeterminate drawable is an HwLoadingDrawableImpl in the platform's darker grey, and
 * ProgressBar starts and stops that Animatable drawable itself.
 */
package com.hihonor.uikit.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.hihonor.uikit.hwprogressbar.graphics.drawable.HwLoadingDrawableImpl;

/**
 * Progress bar of the widget set.
 */
public class HwProgressBar extends ProgressBar {
    public HwProgressBar(Context context) {
        this(context, null);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates an indeterminate progress bar (the loading spinner).
     *
     * @param context context
     * @return the progress bar
     */
    public static HwProgressBar instantiate(Context context) {
        // A null context returns null rather than throwing, so callers must check the result.
        if (context == null) {
            return null;
        }
        HwProgressBar progressBar = new HwProgressBar(context);
        progressBar.setIndeterminateDrawable(
                new HwLoadingDrawableImpl(context.getResources().getColor(android.R.color.darker_gray, null)));
        return progressBar;
    }
}
