/*
 * Holds integer attribute-id arrays in the Android styleable form, along with an index constant
 * for one of them. Code that reads styled attributes uses an array here, together with the
 * matching index, to pick out a value.
 */
package com.hihonor.uikit.hwwidgetsafeinsets;

/**
 * R
 */
public abstract class R$styleable {
    public static final int[] HnPickerDialogLayout = {
        2130968851,
        2130968852,
        2130968853
    };
    public static final int[] HwClickEffect = {
        2130968903,
        2130968912,
        2130968913,
        2130968914,
        2130968915,
        2130968916,
        2130968917
    };
    public static final int[] HwDisplayCutout = {
        2130968922
    };
    /**
     * Index of the only entry in the HwDisplayCutout array.
     */
    public static final int HwDisplayCutout_hwCutoutMode = 0;
    public static final int[] HwTranslateAnimation = {
        2130968942,
        2130968943,
        2130969030,
        2130969031
    };
}
