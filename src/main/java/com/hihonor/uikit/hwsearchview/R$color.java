/*
 * Fixed integer identifiers for the color resources the search view looks up. They cover its own
 * highlight, blur and focus outline colors and three shared colors with the magic prefix.
 */
package com.hihonor.uikit.hwsearchview;

/**
 * Being abstract and holding only static constants, the class cannot be instantiated directly.
 * Each value is a compile-time constant, so code that reads one keeps its own copy and must be
 * rebuilt if the value changes.
 */
public abstract class R$color {

    /**
     * 点击区域颜色
     */
    public static final int hwsearchview_color_control_highlight = 2131099853;

    /**
     * hwsearchview enhanced Blur color
     */
    public static final int hwsearchview_enhanced_blur_color = 2131099860;

    /**
     * SearchView获焦描边颜色
     */
    public static final int hwsearchview_focused_path_color = 2131099861;

    /**
     * 背景色
     */
    public static final int magic_color_bg = 2131100369;

    /**
     * 次要颜色
     */
    public static final int magic_color_secondary = 2131100607;

    /**
     * 次要文本色
     */
    public static final int magic_color_text_secondary = 2131100632;
}
