package com.hihonor.uikit.hwresources;

/**
 * Defines color value.
 */
public abstract class R$color {
    /**
     * color_text_secondary
     */
    public static final int magic_color_text_secondary = 2131100632;

    /**
     * color_text_tertiary
     */
    public static final int magic_color_text_tertiary = 2131100635;

    /**
     * color_text_secondary_inverse
     */
    public static final int magic_text_secondary_inverse = 2131101137;

    /**
     * color_text_tertiary_inverse
     */
    public static final int magic_text_tertiary_inverse = 2131101140;
}
