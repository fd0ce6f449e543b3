package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * ToastManager
 *
 */
public class ToastManager {
    /**
     * Holds only the latest toast so a new message cancels the one still on screen instead of
     * queuing behind it.
     */
    private Toast mToast;
    private static ToastManager sInstance;

    private ToastManager() {
    }

    /**
     * Obtain the single instance.
     *
     * @return Instance of ToastManager
     */
    public static synchronized ToastManager getInstance() {
        // Created lazily; synchronized so concurrent first calls share one instance.
        if (sInstance == null) {
            sInstance = new ToastManager();
        }
        return sInstance;
    }

    /**
     * Displays a long toast, cancelling the previous one.
     *
     * @param context The current context.
     * @param displayText The text to be displayed.
     */
    public void showToast(Context context, String displayText) {
        if (null != mToast) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, displayText, Toast.LENGTH_LONG);
        mToast.show();
    }
}
