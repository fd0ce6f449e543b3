package com.hihonor.uikit.hwcommon.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Small widget helpers.
 */
public abstract class HwWidgetUtils {
    /**
     * Whether the context's configuration is in night (dark) mode.
     *
     * @param context context
     * @return true in dark mode
     */
    public static boolean isDarkMode(Context context) {
        if (context == null) {
            return false;
        }
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
