/*
 * Holds a single style attribute resource identifier, referenced by other code as R.attr.
 */
package com.hihonor.uikit.hwtextview;

public abstract class R$attr {
    public static final int hwTextViewStyle = 2130969026;
}
