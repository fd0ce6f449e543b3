package com.hihonor.uikit.hwscrollview;

/**
 * Declare customizable attributes.
 */
public abstract class R$attr {
    /**
     * Default style.
     */
    public static final int hwScrollViewStyle = 2130968981;
}
