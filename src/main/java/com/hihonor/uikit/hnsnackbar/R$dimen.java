/*
 * Integer resource ids for snackbar dimensions and for shared spacing and corner radius. They
 * cover the close-icon margin, content margins, action spacing, shadow elevation and offset, and
 * one-line text height. Each value is used where a dimension resource id is expected, so it must
 * equal the id assigned to that resource in the packaged resources.
 */
package com.hihonor.uikit.hnsnackbar;

/**
 * dimen wrapper
 *
 */
public abstract class R$dimen {
    public static final int hnsnackbar_close_icon_vertical_margin_top 
        = 2131165529;
    public static final int hnsnackbar_content_basic_margin = 2131165530;
    public static final int hnsnackbar_content_double_button_margin 
        = 2131165531;
    public static final int hnsnackbar_content_margin_horizontal = 2131165532;
    public static final int hnsnackbar_multi_action_margin = 2131165533;
    public static final int hnsnackbar_shadow_elevation = 2131165534;
    public static final int hnsnackbar_shadow_offset_y = 2131165535;
    public static final int hnsnackbar_text_one_line_height = 2131165538;

    public static final int magic_dimens_element_vertical_large 
        = 2131165854;
    public static final int magic_dimens_element_vertical_middle 
        = 2131165856;
    public static final int magic_corner_radius_large = 2131165813;
}
