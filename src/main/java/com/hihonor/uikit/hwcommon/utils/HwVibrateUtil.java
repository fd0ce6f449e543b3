package com.hihonor.uikit.hwcommon.utils;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Haptic feedback for the widgets.
 */
public abstract class HwVibrateUtil {
    private static final int SWITCH_TYPE = 29;

    /**
     * Plays the widget haptic of the given type on the view. The widget types (29 for a switch
     * toggle, others for taps) map to the platform feedback of the same kind; the view's own
     * haptic setting and the system setting still apply.
     *
     * @param view view that vibrates
     * @param type widget haptic type
     * @param flags HapticFeedbackConstants flags
     * @return whether feedback was performed
     */
    public static boolean vibratorEx(View view, int type, int flags) {
        if (view == null) {
            return false;
        }
        int feedback = type == SWITCH_TYPE ? HapticFeedbackConstants.CLOCK_TICK
                : HapticFeedbackConstants.VIRTUAL_KEY;
        return view.performHapticFeedback(feedback, flags);
    }
}
