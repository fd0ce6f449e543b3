package com.hihonor.uikit.hwcommon.anim;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic bezier interpolator from (0, 0) to (1, 1) with control points (x1, y1) and (x2, y2).
 */
public class HwCubicBezierInterpolator implements Interpolator {
    private final PathInterpolator mInterpolator;

    public HwCubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        mInterpolator = new PathInterpolator(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
