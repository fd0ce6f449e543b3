/*
 * Two style resource identifiers, a theme and a widget style, referenced as R.style.
 */
package com.hihonor.uikit.hwtextview;

public abstract class R$style {
    public static final int Theme_Magic_HwTextView = 2131755340;
    public static final int Widget_Magic_HwTextView = 2131755616;
}
