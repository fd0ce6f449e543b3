/*
 * Attribute arrays and index constants for reading styled attributes; each index constant selects
 * a position in the HwCheckBox array.
 */
package com.hihonor.uikit.phone.hwcheckbox;

public abstract class R$styleable {
    /**
     * Indices 2, 3 and 4 pick the style mode and the checked and unchecked disabled alphas out of
     * HwCheckBox.
     */
    public static final int HwCheckBox_hnCheckboxStyle = 2;
    public static final int HwCheckBox_hnCheckedDisableAlpha = 3;
    public static final int HwCheckBox_hnUncheckedDisableAlpha = 4;
    public static final int[] HnPickerDialogLayout = {2130968851, 2130968852, 2130968853};
    public static final int[] HwCheckBox = {2130968813, 2130968814, 2130968815, 2130968816, 2130968891, 2130968940};
    public static final int[] HwClickEffect = {2130968903, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917};
    public static final int[] HwTranslateAnimation = {2130968942, 2130968943, 2130969030, 2130969031};
}
