/*
 * Index constants and attribute-id arrays used to read styled attributes. Each HwSwitch_ constant
 * is a position in the HwSwitch array, so the value read at that index belongs to the attribute
 * the constant is named after. The 21 indices run from 0 to 20 without gaps, matching the array's
 * 21 entries in order. The other three arrays group attributes for other components and have no
 * index constants here.
 */
package com.hihonor.uikit.hwswitch;

public abstract class R$styleable {
    public static final int HwSwitch_hnRoundLayoutPadding = 0;
    public static final int HwSwitch_hnSwitchOffPaintColor = 1;
    public static final int HwSwitch_hnSwitchOffPaintColorContrast = 2;
    public static final int HwSwitch_hnSwitchOffPaintDisableColor = 3;
    public static final int HwSwitch_hnSwitchOffPaintDisableColorContrast = 4;
    public static final int HwSwitch_hnSwitchPaintColor = 5;
    public static final int HwSwitch_hnSwitchPaintColorContrast = 6;
    public static final int HwSwitch_hnSwitchPaintDisableFirstColor = 7;
    public static final int HwSwitch_hnSwitchPaintDisableSecondColor = 8;
    public static final int HwSwitch_hnSwitchTrackColor = 9;
    public static final int HwSwitch_hnSwitchTrackColorContrast = 10;
    public static final int HwSwitch_hnSwitchTrackDisableColor = 11;
    public static final int HwSwitch_hnSwitchTrackDisableColorAlpha = 12;
    public static final int HwSwitch_hnSwitchTrackDisableColorContrast = 13;
    public static final int HwSwitch_hnSwitchTrackOffColor = 14;
    public static final int HwSwitch_hnSwitchTrackOffColorContrast = 15;
    public static final int HwSwitch_hnSwitchTrackOffDisableColor = 16;
    public static final int HwSwitch_hnSwitchTrackOffDisableColorAlpha = 17;
    public static final int HwSwitch_hnSwitchTrackOffDisableColorContrast = 18;
    public static final int HwSwitch_hnThumbHeight = 19;
    public static final int HwSwitch_hwLayoutPadding = 20;
    public static final int[] HnPickerDialogLayout = {2130968851, 2130968852, 2130968853};
    public static final int[] HwClickEffect = {2130968903, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917};
    /**
     * Entries hold R.attr values in index order. For example, index 1 holds 2130968868, the
     * hnSwitchOffPaintColor id, and index 9 holds 2130968876, the hnSwitchTrackColor id.
     * Reordering this array without renumbering the constants above would read the wrong
     * attribute.
     */
    public static final int[] HwSwitch = {2130968854, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968951};
    public static final int[] HwTranslateAnimation = {2130968942, 2130968943, 2130969030, 2130969031};
}
