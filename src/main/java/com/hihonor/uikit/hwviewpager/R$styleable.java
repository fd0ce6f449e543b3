/*
 * Holds integer attribute-id arrays in the Android styleable form, along with index constants into
 * one of them. Code that reads styled attributes passes an array here to get the attribute values.
 * It then reads each value at the index given by the matching constant. The numbers are fixed
 * resource identifiers, and an array's order decides which index refers to which attribute.
 */
package com.hihonor.uikit.hwviewpager;

/**
 * R style
 */
public abstract class R$styleable {
    public static final int[] ColorStateListItem = {
        16843173,
        16843551,
        2130968619
    };
    public static final int[] FontFamily = {
        2130968754,
        2130968755,
        2130968756,
        2130968757,
        2130968758,
        2130968759
    };
    public static final int[] FontFamilyFont = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968752,
        2130968760,
        2130968761,
        2130968762,
        2130969289
    };
    public static final int[] Fragment = {
        16842755,
        16842960,
        16842961
    };
    public static final int[] FragmentContainerView = {
        16842755,
        16842961
    };
    public static final int[] GradientColor = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    public static final int[] GradientColorItem = {
        16843173,
        16844052
    };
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
    public static final int[] HwTranslateAnimation = {
        2130968942,
        2130968943,
        2130969030,
        2130969031
    };
    /**
     * The four entries are read in this order, so the index constants below must match their
     * positions in this array.
     */
    public static final int[] HwViewPager = {
        16842948,
        2130968950,
        2130968991,
        2130969035
    };
    /**
     * Index constants into the HwViewPager array. For example, HwViewPager_hwSensitivityMode is 2,
     * which selects the third entry. Reordering the array without changing these constants would
     * make code read the wrong attributes.
     */
    public static final int HwViewPager_android_orientation = 0;
    public static final int HwViewPager_hwIsViewPagerRTL = 1;
    public static final int HwViewPager_hwSensitivityMode = 2;
    public static final int HwViewPager_hwViewPagerSupportLoop = 3;
}
