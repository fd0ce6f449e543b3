package com.hihonor.uikit.hwcolumnsystem.widget;

import android.graphics.Rect;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * Display size helpers.
 */
public abstract class HwDisplaySizeUtil {
    /**
     * Insets of the display that content must avoid (cutout and curved edges), as the system
     * reports them; empty when the system reports none.
     *
     * @return safe insets in pixels
     */
    public static Rect getDisplaySafeInsets() {
        Object result = HwReflectUtil.callMethod(null, "getDisplaySafeInsets", null, null,
                "com.hihonor.android.util.HwDisplaySizeUtilEx");
        return result instanceof Rect ? new Rect((Rect) result) : new Rect();
    }
}
