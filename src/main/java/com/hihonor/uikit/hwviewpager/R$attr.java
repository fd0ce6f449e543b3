/*
 * Holds a single integer resource constant that names the theme attribute for the pager's style.
 */
package com.hihonor.uikit.hwviewpager;

/**
 * Inner attrs
 */
public abstract class R$attr {
    public static final int hwViewPagerStyle = 2130969034;
}
