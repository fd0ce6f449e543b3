package com.hihonor.hm.networkkit.util;

import android.util.Log;

/**
 * Logger of the network kit; every tag is prefixed so the kit's lines can be filtered.
 */
public class NKLogger {
    private static final String PREFIX = "NetworkKit_";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }
}
