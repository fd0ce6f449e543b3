/*
 * A GradientDrawable that starts fully transparent and animates its own alpha between 0 and 255
 * whenever its pressed-and-enabled state flips. One ValueAnimator is reused: each flip cancels it
 * and restarts from the last alpha reached, so a release during the press fade-in fades out from
 * wherever the fade-in had got to.
 */
package com.hihonor.uikit.hwimageview.widget.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.hihonor.uikit.hwimageview.R;

/**
 * Press highlight: a rounded rect in the click-effect colour that fades in while the owner is
 * pressed and fades out when released.
 */
public class HwAnimatedGradientDrawable extends GradientDrawable {
    private static final long PRESS_DURATION = 100L;

    private static final long RELEASE_DURATION = 250L;

    private static final float CORNER_DP = 4f;

    private final ValueAnimator mAnimator = new ValueAnimator();

    private boolean mIsPressed;

    private int mHighlightAlpha;

    public HwAnimatedGradientDrawable(Context context) {
        setShape(RECTANGLE);
        setColor(context.getResources().getColor(R.color.magic_clickeffic_default_color, null));
        setCornerRadius(CORNER_DP * context.getResources().getDisplayMetrics().density);
        setAlpha(0);
        mAnimator.addUpdateListener(animation -> {
            // Records the current alpha so that the next flip can start from it.
            mHighlightAlpha = (int) animation.getAnimatedValue();
            setAlpha(mHighlightAlpha);
        });
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean isPressed = false;
        boolean isEnabled = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            } else if (state == android.R.attr.state_enabled) {
                isEnabled = true;
            }
        }
        // A press counts only while the owner is enabled, so a disabled owner never shows the
        // highlight.
        isPressed = isPressed && isEnabled;
        if (isPressed == mIsPressed) {
            // With no flip, any running animation carries on untouched.
            return super.onStateChange(stateSet);
        }
        mIsPressed = isPressed;
        mAnimator.cancel();
        // For example, a release at alpha 120 after a partial fade-in runs from 120 to 0 over the
        // full 250 ms.
        mAnimator.setIntValues(mHighlightAlpha, isPressed ? 255 : 0);
        mAnimator.setDuration(isPressed ? PRESS_DURATION : RELEASE_DURATION);
        mAnimator.start();
        super.onStateChange(stateSet);
        return true;
    }
}
