/*
 * Colour resource identifiers, read through R.color to look up the actual values: an accent colour
 * and three searchview gradient text entries.
 */
package com.hihonor.uikit.hwtextview;

public abstract class R$color {
    public static final int magic_accent = 2131099917;
    public static final int searchview_gradient_text_color_first = 2131101214;
    public static final int searchview_gradient_text_color_second = 2131101215;
    public static final int searchview_gradient_text_color_three = 2131101216;
}
