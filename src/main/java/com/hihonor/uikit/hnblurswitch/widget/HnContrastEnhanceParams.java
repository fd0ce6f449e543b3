/*
 * Supplies lazily built instances of com.hihonor.android.view.HnBlurParametersEx, each created by
 * reflection through an int constructor with a fixed argument. Each getter checks its static field
 * and constructs the instance through HwReflectUtil on first use. It then returns the cached
 * object, or DISABLE_HNBLURPARAMETERSEX when the field is still null. A null result is not cached,
 * so a failed construction is attempted again on the next call. Results are typed as Object, so
 * callers hold them without compile-time knowledge of the framework class.
 */
package com.hihonor.uikit.hnblurswitch.widget;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * Corresponding to the color classification of Enhanced contrast
 *
 */
public abstract class HnContrastEnhanceParams {
    /**
     * The reflection class is empty, which means to turn off the blur effect
     */
    public static final Object DISABLE_HNBLURPARAMETERSEX =
        HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx", null,
            null);

    /**
     * Static caches, one per getter, shared by all callers of the class; each stays null until its
     * construction returns an instance.
     */
    private static Object sIconSecondary;

    private static Object sIconTertiary;

    private static Object sTextTertiaryLight;

    private static Object sTextTertiaryDark;

    private static Object sIconSecondaryDark;

    private static Object sTextSecondaryDark;

    private static Object sTextSecondaryLight;

    private static Object sIconTertiaryDark;

    private static Object sIconSecondaryImmersive;

    private static Object sTextSecondaryTranslucent;

    /**
     * TextSecondary
     *
     * @return TextSecondary
     */
    public static Object getTextSecondaryTranslucent() {
        // Constructs only while the cache is empty, so later calls reuse the same instance.
        if (sTextSecondaryTranslucent == null) {
            sTextSecondaryTranslucent =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {314});
        }
        // Falls back to the disabled parameters when reflection produced nothing, so callers get
        // the disable object rather than null from this getter.
        return sTextSecondaryTranslucent == null ? DISABLE_HNBLURPARAMETERSEX
            : sTextSecondaryTranslucent;
    }

    /**
     * SecondaryIconDark
     *
     * @return SecondaryIconDark
     */
    public static Object getSecondaryIconDark() {
        // Same lazy pattern with the int argument 312.
        if (sIconSecondaryDark == null) {
            sIconSecondaryDark =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {312});
        }
        return sIconSecondaryDark == null ? DISABLE_HNBLURPARAMETERSEX : sIconSecondaryDark;
    }

    /**
     * SecondaryIconImmersive
     *
     * @return SecondaryIconImmersive
     */
    public static Object getSecondaryIconImmersive() {
        // Same lazy pattern with the int argument 315.
        if (sIconSecondaryImmersive == null) {
            sIconSecondaryImmersive =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {315});
        }
        return sIconSecondaryImmersive == null ? DISABLE_HNBLURPARAMETERSEX : sIconSecondaryImmersive;
    }

    /**
     * IconSecondary
     *
     * @return IconSecondary
     */
    public static Object getsIconSecondary() {
        // Same lazy pattern with 306; the getter name keeps the field's s prefix.
        if (sIconSecondary == null) {
            sIconSecondary =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {306});
        }
        return sIconSecondary == null ? DISABLE_HNBLURPARAMETERSEX : sIconSecondary;
    }

    /**
     * IconTertiary
     *
     * @return IconTertiary
     */
    public static Object getsIconTertiary() {
        // Lazily built with argument 307 and cached in sIconTertiary.
        if (sIconTertiary == null) {
            sIconTertiary =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {307});
        }
        return sIconTertiary == null ? DISABLE_HNBLURPARAMETERSEX : sIconTertiary;
    }

    /**
     * TextTertiaryLight
     *
     * @return TextTertiaryLight
     */
    public static Object getsTextTertiaryLight() {
        // Lazily built with argument 304.
        if (sTextTertiaryLight == null) {
            sTextTertiaryLight =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {304});
        }
        return sTextTertiaryLight == null ? DISABLE_HNBLURPARAMETERSEX : sTextTertiaryLight;
    }

    /**
     * TextTertiaryDark
     *
     * @return TextTertiaryDark
     */
    public static Object getsTextTertiaryDark() {
        // Lazily built with argument 305.
        if (sTextTertiaryDark == null) {
            sTextTertiaryDark =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {305});
        }
        return sTextTertiaryDark == null ? DISABLE_HNBLURPARAMETERSEX : sTextTertiaryDark;
    }

    /**
     * TextSecondaryDark
     *
     * @return TextSecondaryDark
     */
    public static Object getsTextSecondaryDark() {
        // Lazily built with argument 309.
        if (sTextSecondaryDark == null) {
            sTextSecondaryDark =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {309});
        }
        return sTextSecondaryDark == null ? DISABLE_HNBLURPARAMETERSEX : sTextSecondaryDark;
    }

    /**
     * TextSecondaryLight
     *
     * @return TextSecondaryLight
     */
    public static Object getsTextSecondaryLight() {
        // Lazily built with argument 308.
        if (sTextSecondaryLight == null) {
            sTextSecondaryLight =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {308});
        }
        return sTextSecondaryLight == null ? DISABLE_HNBLURPARAMETERSEX : sTextSecondaryLight;
    }

    /**
     * IconTertiaryDark
     *
     * @return IconTertiaryDark
     */
    public static Object getsIconTertiaryDark() {
        // Lazily built with argument 313, falling back to the disable object like the other
        // getters.
        if (sIconTertiaryDark == null) {
            sIconTertiaryDark =
                HwReflectUtil.getConstructedInstance("com.hihonor.android.view.HnBlurParametersEx",
                    new Class[] {int.class}, new Object[] {313});
        }
        return sIconTertiaryDark == null ? DISABLE_HNBLURPARAMETERSEX : sIconTertiaryDark;
    }
}
