package com.hihonor.uikit.hwresources.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells which kind of device the widgets run on.
 */
public abstract class HwWidgetInstantiator {
    /** phone */
    public static final int TYPE_PHONE = 0;
    /** tablet: smallest width of 600dp or more */
    public static final int TYPE_TABLET = 1;
    /** television, driven by focus and keys */
    public static final int TYPE_TV = 2;

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Device type of the context: TYPE_TV, TYPE_TABLET or TYPE_PHONE.
     *
     * @param context context
     * @return device type
     */
    public static int getCurrnetType(Context context) {
        if (context == null) {
            return TYPE_PHONE;
        }
        UiModeManager uiModeManager = context.getSystemService(UiModeManager.class);
        if (uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return TYPE_TV;
        }
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP) {
            return TYPE_TABLET;
        }
        return TYPE_PHONE;
    }
}
