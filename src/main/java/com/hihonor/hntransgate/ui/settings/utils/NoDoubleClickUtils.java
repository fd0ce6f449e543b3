/*
 * Treats a click as a double click when it comes within 500 ms of the previous call, using one
 * static timestamp shared by all callers.
 */
package com.hihonor.hntransgate.ui.settings.utils;

/**
 * 防重复点击
 */
public abstract class NoDoubleClickUtils {
    private static long mLastClickTime = 0;

    /**
     * isDoubleClick
     * @return 与上次点击间隔不超过500毫秒返回true，其他返回false
     */
    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick = (currentTime - mLastClickTime) <= 500L;
        // The time is updated on every call, so clicks at 0, 400 and 800 ms report false, true and
        // true.
        mLastClickTime = currentTime;
        return isDoubleClick;
    }
}
