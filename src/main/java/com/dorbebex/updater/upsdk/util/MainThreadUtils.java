package com.dorbebex.updater.upsdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs UI work on the main thread: at once when already there, else posted.
 */
public final class MainThreadUtils {
    private MainThreadUtils() {
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
