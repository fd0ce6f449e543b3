/*
 * Writes every log line under the single Android tag BrainClient and prefixes the caller's tag to
 * the message, so sources stay distinguishable.
 */
package com.hihonor.brain;

import android.util.Log;

public abstract class Logger {
    public static void debug(String tag, String msg) {
        Log.d("BrainClient", tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e("BrainClient", tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i("BrainClient", tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w("BrainClient", tag + ": " + msg);
    }
}
