/*
 * Holds a single constant resource identifier in the anim group, referenced by other code as
 * R.anim.
 */
package com.hihonor.uikit.hwswitch;

public abstract class R$anim {
    public static final int hwswitch_cubic_bezier_interpolator_type_33_33 = 2130772021;
}
