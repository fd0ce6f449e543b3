package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

/**
 * Runs a task once a timeout passes without a reset, on the main thread. The timeout is the
 * default one, lengthened to what the accessibility settings recommend for content with text and
 * controls.
 */
public class TimeoutHandler extends Handler {
    private final AccessibilityManager mAccessibilityManager;

    private long mDefaultTimeoutMillis;

    private Runnable mOnTimeoutRunnable;

    private final Runnable mTimeoutRunnable = () -> {
        if (mOnTimeoutRunnable != null) {
            mOnTimeoutRunnable.run();
        }
    };

    public TimeoutHandler(Context context) {
        super(Looper.getMainLooper());
        mAccessibilityManager = context == null ? null
                : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void setDefaultTimeoutMillis(long timeoutMillis) {
        mDefaultTimeoutMillis = timeoutMillis;
    }

    public void setOnTimeoutRunnable(Runnable runnable) {
        mOnTimeoutRunnable = runnable;
    }

    /**
     * Starts the timeout again from now.
     */
    public void resetTimeout() {
        removeCallbacks(mTimeoutRunnable);
        long timeout = mDefaultTimeoutMillis;
        if (mAccessibilityManager != null) {
            timeout = mAccessibilityManager.getRecommendedTimeoutMillis((int) mDefaultTimeoutMillis,
                    AccessibilityManager.FLAG_CONTENT_TEXT | AccessibilityManager.FLAG_CONTENT_CONTROLS);
        }
        postDelayed(mTimeoutRunnable, timeout);
    }

    public void cancelTimeout() {
        removeCallbacks(mTimeoutRunnable);
    }
}
