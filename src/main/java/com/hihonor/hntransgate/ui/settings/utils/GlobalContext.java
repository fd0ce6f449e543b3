/*
 * Lazily creates one shared background Handler on a dedicated thread named BgThread, run at
 * foreground priority, the first time it is asked for.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 提供全局单例
 */
public abstract  class GlobalContext {
    private static Handler sBackgroundHandler;

    /**
     * Returns background handler.
     *
     * @return Handler
     */
    public static Handler getBackgroundHandler() {
        // The class lock means concurrent first calls create only one thread. Tasks posted to the
        // returned Handler run one at a time, in order.
        synchronized (GlobalContext.class) {
            if (sBackgroundHandler == null) {
                HandlerThread thread = new HandlerThread("BgThread",
                        Process.THREAD_PRIORITY_FOREGROUND);
                thread.start();
                sBackgroundHandler = new Handler(thread.getLooper());
            }
            return sBackgroundHandler;
        }
    }
}
