/* Stand-in for the analytics SDK's LogUtil: writes to the Android log. */
package com.hihonor.hianalytics;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
