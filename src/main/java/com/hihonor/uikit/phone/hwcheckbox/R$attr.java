/*
 * Holds the default style attribute id used by the checkbox constructors.
 */
package com.hihonor.uikit.phone.hwcheckbox;

public abstract class R$attr {
    public static final int hwCheckBoxStyle = 2130968909;
}
