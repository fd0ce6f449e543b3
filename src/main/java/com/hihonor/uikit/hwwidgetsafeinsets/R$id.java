/*
 * Holds four integer resource id constants that identify values within the safe-insets package.
 */
package com.hihonor.uikit.hwwidgetsafeinsets;

/**
 * Inner id
 */
public abstract class R$id {
    public static final int magic_origin_end_padding = 2131296603;
    public static final int magic_origin_start_padding = 2131296604;
    public static final int magic_safe_inset_end_offset = 2131296605;
    public static final int magic_safe_inset_start_offset = 2131296606;
}
