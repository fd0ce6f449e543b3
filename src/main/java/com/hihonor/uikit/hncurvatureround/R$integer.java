/*
 * Integer resource id that the rounding utilities read as their kit-level G2 flag.
 */
package com.hihonor.uikit.hncurvatureround;

public abstract class R$integer
{
    public static final int hn_uikit_G2_enable = 2131361800;
}
