/*
 * A constructor-only subclass that fixes the four control values handed to the cubic bezier base.
 */
package com.hihonor.uikit.hwcommon.anim;

/**
 * Fast-out-slow-in easing: cubic bezier (0.4, 0, 0.2, 1).
 */
public class HwFastOutSlowInInterpolator extends HwCubicBezierInterpolator {
    public HwFastOutSlowInInterpolator() {
        super(0.4f, 0.0f, 0.2f, 1.0f);
    }
}
