package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.hihonor.hntransgate.utils.CommonUtils;

/**
 * Notch, curved-side and navigation-bar facts that the settings pages lay themselves out by.
 */
public class NotchUtils {
    /**
     * Secure setting of the notch: 0 shows the notch area, 1 hides it behind a black band.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private NotchUtils() {
    }

    /**
     * Transparent status bar with dark icons in the light theme.
     *
     * @param context page
     * @param window its window
     */
    public static void setStatusBarColor(Context context, Window window) {
        if (context == null || window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        boolean isNight = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        if (isNight) {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(visibility);
    }

    /**
     * Keeps the view's content clear of the notch and the curved sides.
     *
     * @param context page
     * @param view view to pad
     */
    public static void setLayoutPadding(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.setOnApplyWindowInsetsListener(new CustomOnApplyWindowInsetsListener(context, view));
        view.requestApplyInsets();
    }

    /**
     * Insets of the curved display sides (the waterfall part of the cutout).
     *
     * @param insets window insets
     * @return the side insets; empty without a cutout
     */
    public static Rect getDisplaySideRect(WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return new Rect();
        }
        Insets waterfall = cutout.getWaterfallInsets();
        return new Rect(waterfall.left, waterfall.top, waterfall.right, waterfall.bottom);
    }

    /**
     * Whether the notch area is shown (not hidden behind a black band).
     *
     * @param context context
     * @return true when shown
     */
    public static boolean getDisplayNotchStatus(Context context) {
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 0;
    }

    public static int getDisplayRotate(Context context) {
        WindowManager windowManager = context == null ? null
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Whether a navigation bar is on screen: button navigation that the user has not minimised.
     *
     * @param context context
     * @return true when shown
     */
    public static boolean isNavigationBarExist(Context context) {
        return context != null && !CommonUtils.isGestureNavigationEnable(context)
                && Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
    }

    public static boolean isThreeButtonNavigation(Context context) {
        return isNavigationBarExist(context);
    }

    /**
     * Whether the gesture hint bar takes the bottom of the screen (gesture navigation).
     *
     * @param context context
     * @return true in gesture navigation
     */
    public static boolean isGestureTipsExist(Context context) {
        return CommonUtils.isGestureNavigationEnable(context);
    }
}
