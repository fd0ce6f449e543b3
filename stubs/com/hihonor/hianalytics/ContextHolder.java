/* Stand-in for the analytics SDK's ContextHolder: hands out the process's application context. */
package com.hihonor.hianalytics;

import android.app.ActivityThread;
import android.content.Context;

public final class ContextHolder {
    private ContextHolder() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
