/*
 * Stand-in for the Honor OS framework's VibratorEx: plays a named Honor haptic effect. Every effect is handed on to
 * the AOSP Vibrator of the running application as the predefined tick.
 */
package com.hihonor.android.os;

import android.app.ActivityThread;
import android.app.Application;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorEx {
    public void setHwVibrator(String type) {
        Application app = ActivityThread.currentApplication();
        Vibrator vibrator = (app == null) ? null : app.getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }
}
