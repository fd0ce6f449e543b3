/*
 * Reads the system's one-handed mode setting and derives the screen region used for screenshots in
 * that mode. getLazyState maps the global setting to 0, 1 or 2. isLazyMode combines that state
 * with a system property, and getScreenshotRect chooses a region based on the state.
 */
package com.hihonor.hntransgate.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;

public abstract class LazyModeUtils {
    private static final String TAG = "LazyModeUtils";
    /**
     * The property is read once when the class loads, and an absent property counts as supported.
     */
    private static final boolean IS_SUPPORT_SINGLEMODE = SystemPropertiesEx.getBoolean("ro.feature.wms.singlemode", true);

    /**
     * 是否为单手模式
     */
    public static boolean isLazyMode(Context context) {
        boolean isSupport = IS_SUPPORT_SINGLEMODE;
        return isSupport && getLazyState(context) != 0;
    }

    /**
     * 获取单手模式的状态
     */
    public static int getLazyState(Context context) {
        if (context == null) {
            Log.e(TAG, "getLazyState: context is null !!!");
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        // A value containing "left" gives 1 and one containing "right" gives 2, with left checked
        // first; an empty, missing or other value gives 0.
        String lazyStateStr = Settings.Global.getString(resolver, "single_hand_mode");
        int lazyState = 0;
        if (!TextUtils.isEmpty(lazyStateStr)) {
            if (lazyStateStr.contains("left")) {
                lazyState = 1;
            } else if (lazyStateStr.contains("right")) {
                lazyState = 2;
            }
        }
        return lazyState;
    }

    /**
     * 单手模式下获取截图的rect
     */
    public static Rect getScreenshotRect(Context context, Point displaySize) {
        if (context == null) {
            Log.e(TAG, "getScreenshotRect: context is null !!!");
            return null;
        }

        Rect touchRect = new Rect(0, 0, displaySize.x, displaySize.y);
        int lazyState = getLazyState(context);
        Rect screenshotRect = null;

        int width = touchRect.width();
        int height = touchRect.height();
        // Example for a 1080x2400 display: left gives (0,600,810,2400) and right gives
        // (270,600,1080,2400), the bottom three-quarters of the height on the active side. State 0
        // returns null, so callers must handle null.
        if (lazyState == 1) {
            screenshotRect = new Rect(touchRect.left, (int)(0.25f * height), (int)(touchRect.left + 0.75f * width), touchRect.bottom);
        } else if (lazyState == 2) {
            screenshotRect = new Rect((int)(touchRect.left + 0.25f * width), (int)(0.25f * height), touchRect.right, touchRect.bottom);
        }

        return screenshotRect;
    }

}
