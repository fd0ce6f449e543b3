/*
 * Constant attribute resource identifiers, referenced as R.attr. HwSwitchHelper compares a given
 * attrId against the seven hnSwitch ones to choose which stored colour string to parse. The
 * remaining one is a style attribute.
 */
package com.hihonor.uikit.hwswitch;

public abstract class R$attr {
    public static final int hnSwitchOffPaintColor = 2130968868;
    public static final int hnSwitchOffPaintDisableColor = 2130968870;
    public static final int hnSwitchPaintColor = 2130968872;
    public static final int hnSwitchTrackColor = 2130968876;
    public static final int hnSwitchTrackDisableColor = 2130968878;
    public static final int hnSwitchTrackOffColor = 2130968881;
    public static final int hnSwitchTrackOffDisableColor = 2130968883;
    public static final int hwSwitchStyle = 2130969024;
}
