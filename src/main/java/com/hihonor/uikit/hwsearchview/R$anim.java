/*
 * Resource identifiers for the two hint flip animations, one moving a hint in and one moving it
 * out.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$anim {

    /**
     * 提示语翻入的动画
     */
    public static final int hwsearchview_flipper_in = 2130772017;

    /**
     * 提示语翻出的动画
     */
    public static final int hwsearchview_flipper_out = 2130772018;
}
