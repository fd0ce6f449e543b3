/*
 * Identifiers for the search view's style resources: two app themes, one for AppCompat and one for
 * Magic apps, plus three widget styles for the theme-driven, light and status light looks.
 */
package com.hihonor.uikit.hwsearchview;

public abstract class R$style {

    /**
     * 适用于AppCompat样式的应用主题
     */
    public static final int Theme_AppCompat_HwSearchView = 2131755304;

    /**
     * 适用于Magic样式的应用主题
     */
    public static final int Theme_Magic_HwSearchView = 2131755335;

    /**
     * HwSearchView根据主题展示的样式
     */
    public static final int Widget_Magic_HwSearchView = 2131755583;

    /**
     * HwSearchView浅色主题样式
     */
    public static final int Widget_Magic_HwSearchView_Light = 2131755586;

    /**
     * HwSearchView Status Light 样式
     */
    public static final int Widget_Magic_HwSearchView_Status_Light = 2131755589;
}
