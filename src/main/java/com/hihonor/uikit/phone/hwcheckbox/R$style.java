/*
 * Holds the fallback style resource used when reading checkbox attributes.
 */
package com.hihonor.uikit.phone.hwcheckbox;

public abstract class R$style {
    public static final int Widget_Magic_HwCheckBox = 2131755512;
}
