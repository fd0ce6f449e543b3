/*
 * Shows a short toast from any thread by handing the work to MainThreadUtils, which runs it at
 * once on the main thread or posts it there.
 */
package com.dorbebex.updater.upsdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from any thread.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(final Context context, final String message) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
