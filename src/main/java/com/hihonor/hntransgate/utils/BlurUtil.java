package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.view.View;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;

public abstract class BlurUtil {

    /**
     * Judge whether the current application supports window blur.
     * @param context app or service's context
     * @return true is support, false is not support
     */
    public static boolean isDeviceBlurAbilityOn(Context context) {
        boolean isDeviceBlurAbilityOn = WindowManagerEx.getBlurFeatureEnabled();
        // Blur counts as available only if both the system feature flag and the uikit check report
        // it.
        return HnBlurSwitch.isDeviceBlurAbilityOn(context) && isDeviceBlurAbilityOn;
    }

    /**
     * open one view's blur.
     * @param view blur radis == 107
     */
    public static void setViewBlurEnable(View view) {
        // Does nothing when blur is unavailable, so callers need no check of their own.
        if (isDeviceBlurAbilityOn(view.getContext())) {
            HnBlurSwitch hnBlurSwitch = new HnBlurSwitch(view.getContext(), view, 107);
            hnBlurSwitch.setViewBlurEnable(true);
        }
    }
}
