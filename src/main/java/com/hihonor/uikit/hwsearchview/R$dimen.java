/*
 * Fixed integer identifiers for the size resources of the search view: corner radii, text margins,
 * the query field height and a body text size.
 */
package com.hihonor.uikit.hwsearchview;

/**
 * The two text margin entries share a description, yet they are separate resources with different
 * identifiers, so each must be referenced by its own name rather than treated as an alias of the
 * other.
 */
public abstract class R$dimen {

    /**
     * 背景圆角
     */
    public static final int hwsearchview_bg_radius = 2131165681;

    /**
     * 清除按钮点击背景的右侧圆角半径
     */
    public static final int hwsearchview_close_button_clicked_bg_right_radius = 2131165682;

    /**
     * 文本间距
     */
    public static final int hwsearchview_dimens_text_margin_fourth = 2131165690;

    /**
     * 搜索文本框高度
     */
    public static final int hwsearchview_src_text_height = 2131165701;

    /**
     * 点击态圆角半径
     */
    public static final int magic_corner_radius_clicked = 2131165805;

    /**
     * 文本间距
     */
    public static final int magic_dimens_text_margin_fourth = 2131165875;

    /**
     * body2 文本字号
     */
    public static final int magic_text_size_body2 = 2131165935;
}
