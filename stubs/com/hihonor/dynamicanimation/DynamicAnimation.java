/* Stand-in for the Honor dynamic-animation library's DynamicAnimation: the view properties that a spring
 * animates, handed on to androidx.dynamicanimation's. */
package com.hihonor.dynamicanimation;

public abstract class DynamicAnimation {
    public static final androidx.dynamicanimation.animation.DynamicAnimation.ViewProperty SCALE_X =
            androidx.dynamicanimation.animation.DynamicAnimation.SCALE_X;
}
