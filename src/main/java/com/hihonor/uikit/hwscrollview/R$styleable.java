package com.hihonor.uikit.hwscrollview;

/**
 * Declare customizable styleable for all widgets.
 */
public abstract class R$styleable {
    /**
     * Declare customizable attributes of the scrollview.
     *
     * @see #HwScrollView_hwSensitivityMode
     */
    public static final int[] HwScrollView = {2130968991};

    /**
     * Attributes which represent the mode  of sensitivity.
     */
    public static final int HwScrollView_hwSensitivityMode = 0;

    /**
     * color state list item attributes
     */
    public static final int[] ColorStateListItem = {16843173, 16843551, 2130968619};

    /**
     * font attributes
     */
    public static final int[] FontFamily = {2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759};

    /**
     * font attributes
     */
    public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968752,
        2130968760, 2130968761, 2130968762, 2130969289};

    /**
     * style attributes
     */
    public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
        16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * style attributes
     */
    public static final int[] GradientColorItem = {16843173, 16844052};
    /**
     * style attributes widget.
     */
    public static final int[] HnPickerDialogLayout = {2130968851, 2130968852, 2130968853};

    /**
     * HwClickEffect attributes
     */
    public static final int[] HwClickEffect = {2130968903, 2130968912, 2130968913, 2130968914, 2130968915,
        2130968916, 2130968917};

    /**
     * HwTranslateAnimation attributes
     */
    public static final int[] HwTranslateAnimation = {2130968942, 2130968943, 2130969030, 2130969031};
}
