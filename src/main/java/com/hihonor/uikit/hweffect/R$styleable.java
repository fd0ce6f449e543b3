/*
 * Maps each styleable attribute group to an array of attribute resource IDs. Each name_attr
 * constant gives the position of that attribute within its group's array. Styled values read
 * through one of these arrays come back in that same order, so every index must match its array's
 * ordering.
 */
package com.hihonor.uikit.hweffect;

public abstract class R$styleable {
    /**
     * Drawable indices run from 0 to 8, one for each of the nine entries in HnShadowDrawable.
     */
    public final static int HnShadowDrawable_cornerRadius = 0;
    public final static int HnShadowDrawable_shadowBaseType = 1;
    public final static int HnShadowDrawable_shadowColor = 2;
    public final static int HnShadowDrawable_shadowDrawnSide = 3;
    public final static int HnShadowDrawable_shadowElevation = 4;
    public final static int HnShadowDrawable_shadowLevel = 5;
    public final static int HnShadowDrawable_shadowOffsetY = 6;
    public final static int HnShadowDrawable_showShadow = 7;
    public final static int HnShadowDrawable_useRoundCorner = 8;
    public final static int HnShadowLayout_cornerRadius = 0;
    public final static int HnShadowLayout_shadowBaseType = 1;
    public final static int HnShadowLayout_shadowColor = 2;
    public final static int HnShadowLayout_shadowDrawnSide = 3;
    public final static int HnShadowLayout_shadowElevation = 4;
    public final static int HnShadowLayout_shadowLevel = 5;
    public final static int HnShadowLayout_shadowOffsetY = 6;
    /**
     * The layout group puts shadowType at 7, so showShadow is 8 here but 7 in the drawable group,
     * and useRoundCorner is 9 here versus 8.
     */
    public final static int HnShadowLayout_shadowType = 7;
    public final static int HnShadowLayout_showShadow = 8;
    public final static int HnShadowLayout_useRoundCorner = 9;
    public final static int[] CurvatureRoundStyle = {
            0x7f040266
    };
    public final static int[] HnPickerDialogLayout = {
            0x7f040113, 0x7f040114, 0x7f040115
    };
    public final static int[] HnShadowDrawable = {
            0x7f04007c, 0x7f040273, 0x7f040274, 0x7f040275, 0x7f040276, 0x7f040277, 0x7f040278, 0x7f04027f, 0x7f0402cc
    };
    /**
     * Holds the drawable group's nine IDs in the same order, plus one more at position 7, for ten
     * entries.
     */
    public final static int[] HnShadowLayout = {
            0x7f04007c, 0x7f040273, 0x7f040274, 0x7f040275, 0x7f040276, 0x7f040277, 0x7f040278, 0x7f040279, 0x7f04027f, 0x7f0402cc
    };
    public final static int[] HwClickEffect = {
            0x7f040147, 0x7f040150, 0x7f040151, 0x7f040152, 0x7f040153, 0x7f040154, 0x7f040155
    };
    public final static int[] HwTranslateAnimation = {
            0x7f04016e, 0x7f04016f, 0x7f0401c6, 0x7f0401c7
    };
}
