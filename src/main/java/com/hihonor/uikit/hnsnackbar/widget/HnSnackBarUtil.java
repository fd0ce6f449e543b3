/*
 * Computes a suggested snackbar width in pixels from the column grid and supplies the shadow-based
 * paddings around the content. The width path reads a column count from the grid, maps it to a
 * narrower span, and adds padding on both sides. On a device that reports itself as a vertical
 * inward fold in display mode 2, with no Activity behind the context, the grid is first resized to
 * the window width minus the decor safe insets. The fold status, the window manager and the last
 * column count sit in static fields shared by every caller.
 */
package com.hihonor.uikit.hnsnackbar.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hnsnackbar.R;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HnSnackBarUtil
 */
public abstract class HnSnackBarUtil {
    private static final String TAG = "HnSnackBarUtil";

    private static final String HW_FOLD_SCREEN_MANAGER_CLASS_NAME = "com.hihonor.android.fsm.HwFoldScreenManagerEx";

    /**
     * Taken from the first context passed to initDecoRegion that supplies a WindowManager, then
     * reused for every later call.
     */
    private static WindowManager mWindowManager;

    /**
     * Null until a lookup yields a Boolean; a failed lookup leaves it null so the next call tries
     * again.
     */
    private static Boolean mIsVerticalInwardFoldDevice;

    /**
     * Column count from the latest uncached calculateSuggestWidth call; it is read back when
     * cached is true and is 0 until such a call runs.
     */
    private static int mColumnNumber;

    public static int calculateSuggestWidth(Context context) {
        // Always recomputes the column count, so it also refreshes the stored value.
        return calculateSuggestWidth(context, false);
    }

    /**
     * calculateSuggestWidth
     *
     * @param context context used for resources and the column system
     * @param cached   whether to use the stored column number
     * @return suggested width in pixels
     */
    public static int calculateSuggestWidth(Context context, boolean cached) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Grid for this context; its default configuration is used unless the fold branch below
        // updates it.
        HwColumnSystem columnSystem = new HwColumnSystem(context, 0);

        // The instanceof test holds only when getActivity finds an Activity, so the resize applies
        // to contexts with no Activity behind them, such as the Application.
        if (isVerticalInwardFoldDevice() && getDisplayMode() == 2 && !(getActivity(context) instanceof Activity)) {
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            float density = metrics.density;
            Rect displayCutoutInset = new Rect();
            displayCutoutInset = initDecoRegion(context);
            // Only the width shrinks, by the left and right decor insets; the height is passed
            // unchanged.
            columnSystem.updateConfigation(
                    context, screenWidth - (displayCutoutInset.right + displayCutoutInset.left), screenHeight, density);
        }
        int columnNumber;
        if (cached) {
            columnNumber = mColumnNumber;
        } else {
            columnNumber = columnSystem.getTotalColumnCount();
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
            boolean isVertical = context.getResources().getConfiguration().orientation == 1;
            // True when the horizontal and vertical dpi differ by under 20%; for example, xdpi 400
            // and ydpi 300 give a ratio of 1.333, which is 0.333 away from 1, so the result is
            // false.
            boolean islessthan0point2diff =
                    (Math.abs(metrics.xdpi / metrics.ydpi - 1.0F) < 0.2F);
            // Maps the grid's count to the snackbar span: 4 stays 4, 12 becomes 6, and 8 becomes 6
            // in portrait or with near-square pixels and 4 otherwise. Any other count is used as
            // is. With 8 columns, landscape and the dpi above, the span is 4.
            if (columnNumber == 4) {
                columnNumber = 4;
            } else if (columnNumber == 8) {
                columnNumber = (isVertical || islessthan0point2diff) ? 6 : 4;
            } else if (columnNumber == 12) {
                columnNumber = 6;
            }
            mColumnNumber = columnNumber;
        }

        // Shifting left by one doubles the padding, one share for each side; with 12 px padding
        // the width is the span width plus 24.
        return (int) columnSystem.getColumnWidth(columnNumber)
                + (HnSnackBarUtil.getContentPaddingHorizontal(context) << 1);
    }

    /**
     * Unwraps ContextThemeWrapper layers until it finds an Activity; an Application or any other
     * context type ends the search with null.
     */
    private static Activity getActivity(Context mContext) {
        if (mContext instanceof Application) {
            return null;
        }
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        }
        if (mContext instanceof ContextThemeWrapper) {
            return getActivity(((ContextThemeWrapper) mContext).getBaseContext());
        }
        return null;
    }

    /**
     * getContentPaddingHorizontal
     *
     * @param context context used for resources
     * @return horizontal content padding in pixels
     */
    public static int getContentPaddingHorizontal(Context context) {
        // Uses the shadow elevation size so the content leaves room for the shadow on each side.
        return context.getResources().getDimensionPixelSize(R.dimen.hnsnackbar_shadow_elevation);
    }

    /**
     * Adds the shadow's vertical offset to the elevation.
     */
    public static int getContentPaddingVertical(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.hnsnackbar_shadow_elevation)
                + context.getResources().getDimensionPixelSize(R.dimen.hnsnackbar_shadow_offset_y);
    }

    /**
     * Calls getDisplayMode statically, with a null target, on the fold screen manager class; any
     * result that is not an Integer, including null, is logged and read as 0.
     */
    private static int getDisplayMode() {
        Object displayMode = HwReflectUtil.callMethod(
                HW_FOLD_SCREEN_MANAGER_CLASS_NAME,
                "getDisplayMode",
                null,
                null,
                HW_FOLD_SCREEN_MANAGER_CLASS_NAME);
        if (displayMode instanceof Integer) {
            return (int) displayMode;
        } else {
            HnLogger.error(TAG, "DisplayMode is not instanceof Integer.");
            return 0;
        }
    }

    /**
     * Returns the decor safe insets of the current window. It returns an empty Rect when the
     * WindowManager, the classes or the methods can't be reached, or when the decor region is
     * null.
     */
    private static Rect initDecoRegion(Context mContext) {
        Rect stableInsets = new Rect();
        if (mWindowManager == null) {
            Object service = mContext.getSystemService("window");
            if (!(service instanceof WindowManager)) {
                HnLogger.error(TAG, "Failed to get WindowManager");
                return stableInsets;
            }
            mWindowManager = (WindowManager) service;
        }
        WindowMetrics windowMetrics = mWindowManager.getCurrentWindowMetrics();
        WindowInsets windowInsets = windowMetrics.getWindowInsets();
        try {
            Class<?> cls = Class.forName("com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
            Class<?> clsDeco = Class.forName("com.hihonor.android.view.DisplayDecoRegionEx");
            // Looked up with the runtime class of the insets as its exact parameter type, and
            // invoked statically.
            Method methodGetDeco = cls.getDeclaredMethod("getDisplayDecoRegion", windowInsets.getClass());
            Object deco = methodGetDeco.invoke(null, windowInsets);
            if (deco != null) {
                Method methodGetRect =
                        clsDeco.getDeclaredMethod("getDecoSafeInset");
                stableInsets = (Rect) methodGetRect.invoke(deco);
            }
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | IllegalAccessException
                | InvocationTargetException e) {
            HnLogger.error(TAG, "initDecoRegion error!");
        }
        return stableInsets;
    }

    /**
     * Builds a fold screen manager instance by reflection and asks it; a Boolean answer is cached,
     * and any other result counts as false without being cached.
     */
    private static boolean isVerticalInwardFoldDevice() {
        if (mIsVerticalInwardFoldDevice == null) {
            Object foldScreenManagerExObj =
                    HwReflectUtil.getConstructedInstance(HW_FOLD_SCREEN_MANAGER_CLASS_NAME, null, null);
            if (foldScreenManagerExObj != null) {
                Object object = HwReflectUtil.callMethod(
                        foldScreenManagerExObj,
                        "isVerticalInwardFoldDevice",
                        null,
                        null,
                        HW_FOLD_SCREEN_MANAGER_CLASS_NAME);
                if (object instanceof Boolean) {
                    mIsVerticalInwardFoldDevice = (Boolean) object;
                }
            }
            if (mIsVerticalInwardFoldDevice == null) {
                HnLogger.error(TAG, "misVerticalInwardFoldDevice is null");
            }
        }
        return Boolean.TRUE.equals(mIsVerticalInwardFoldDevice);
    }
}
