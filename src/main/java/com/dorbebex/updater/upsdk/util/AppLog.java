/*
 * Wraps android.util.Log and prefixes every tag with "UpSdk_", so the tag "CommonUtils" logs as
 * "UpSdk_CommonUtils".
 */
package com.dorbebex.updater.upsdk.util;

import android.util.Log;

/**
 * Log of the updater SDK. Both name sets (i/w/e and debug/info/warn/error) are in use.
 */
public final class AppLog {
    private static final String PREFIX = "UpSdk_";

    private AppLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    /**
     * The long names call the short ones, so both sets log at the same level with the same prefix.
     */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * This overload and e with a Throwable pass the exception to Log, which adds its stack trace.
     */
    public static void info(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
