package com.hihonor.mcs.intelligence.visionkit.log;

import android.util.Log;

/**
 * Log facade of the vision SDK; every line goes to logcat under a common prefix.
 */
public class VisionLog {
    private static final String PREFIX = "VisionKit_";

    private VisionLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(PREFIX + tag, msg, throwable);
    }
}
