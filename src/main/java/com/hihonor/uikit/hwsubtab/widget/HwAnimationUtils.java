/*
 * Holds the shared fast-out-slow-in interpolator and a rounding integer interpolation; for
 * example, 100 to 200 at 0.3 gives 130.
 */
package com.hihonor.uikit.hwsubtab.widget;

import android.view.animation.Interpolator;

import com.hihonor.uikit.hwcommon.anim.HwFastOutSlowInInterpolator;

public abstract class HwAnimationUtils {

    static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new HwFastOutSlowInInterpolator();

    static int linearInterpolation(int a, int b, float percent) {
        return a + Math.round(percent * (b - a));
    }
}
