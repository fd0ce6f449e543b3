package com.hihonor.uikit.hwcommon.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Contrast utilities
 *
 */
public abstract class HwContrastUtils {
    /**
     * Check whether the high contrast color function is enabled.
     *
     * @param context the context
     * @return whether the high contrast color function is enabled
     */
    public static boolean isAccessibilityEnhanceContrastEnable(Context context) {
        int ret = Settings.Secure.getInt(context.getContentResolver(),
            "accessibility_enhance_contrast_view_enabled", 0);
        return ret == 1;
    }

    /**
     * Check whether the color is functional.
     *
     * @param context the context
     * @param configId the configId
     * @return whether the color is functional.
     */
    public static boolean isSupportContrastColor(Context context, int configId) {
        if (context == null) {
            return false;
        }
        // configId must name an integer resource, and only the value 1 counts as supported.
        int ret = context.getResources().getInteger(configId);
        return ret == 1;
    }

    /**
     * Check whether the corresponding color can be used
     *
     * @param colorRef color reference
     * @param colorHexLightStr low contrast color
     * @param colorHexDarkStr high contrast color
     * @return whether colorHexLightStr equals the hex string of colorRef
     */
    public static boolean isSameColor(int colorRef, String colorHexLightStr,
        String colorHexDarkStr) {
        // toHexString gives lowercase digits with no leading zeros, e.g. 0x00123456 becomes
        // "123456". colorHexLightStr must use that exact form to match.
        return colorHexLightStr.equals(Integer.toHexString(colorRef));
    }
}
