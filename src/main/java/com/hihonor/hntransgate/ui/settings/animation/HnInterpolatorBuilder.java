/*
 * Creates cubic Bezier path interpolators from two control points (x1, y1, x2, y2); each call
 * returns a new instance.
 */
package com.hihonor.hntransgate.ui.settings.animation;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * HnInterpolatorBuilder.
 */
public abstract class HnInterpolatorBuilder {
    public static Interpolator createFastOutSlowInInterpolator() {
        // Control points (0.4, 0) and (0.2, 1): slow start, long ease into the end.
        return PathInterpolatorCompat.create(0.4F, 0.0F, 0.2F, 1.0F);
    }

    public static Interpolator createFrictionInterpolator() {
        // Starts faster than the curve above, its first control point sitting at x 0.2.
        return PathInterpolatorCompat.create(0.2F, 0.0F, 0.2F, 1.0F);
    }
}
