/*
 * Style resource identifiers. HwSwitchHelper keys its colour table by the three Widget ones, and
 * replaces the base Widget style with the Dark one when the uiMode check passes.
 */
package com.hihonor.uikit.hwswitch;

public abstract class R$style {
    public static final int Theme_Magic_HwSwitch = 2131755339;
    public static final int Widget_Magic_HwSwitch = 2131755613;
    public static final int Widget_Magic_HwSwitch_Dark = 2131755614;
    public static final int Widget_Magic_HwSwitch_Translucent = 2131755615;
}
