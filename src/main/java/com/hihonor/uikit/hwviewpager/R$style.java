/*
 * Holds a single integer resource constant that names a theme style for the pager.
 */
package com.hihonor.uikit.hwviewpager;

/**
 * Inner
 */
public abstract class R$style {
    public static final int Theme_Magic_HwViewPager = 2131755341;
}
