package com.hihonor.uikit.hwscrollview;

/**
 * Defines the style of scrollview.
 */
public abstract class R$style {
    /**
     * Theme.Magic_HwScrollView
     */
    public static final int Theme_Magic_HwScrollView = 2131755333;
}
