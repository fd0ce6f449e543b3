/*
 * Holds integer resource IDs for three shadow colors as compile-time constants.
 */
package com.hihonor.uikit.hweffect;

public abstract class R$color {
    public final static int default_shadow_color = 0x7f060046;
    public final static int light_shadow_color = 0x7f06010c;
    public final static int shadow_blur_ultra_thick_color = 0x7f060627;
}
