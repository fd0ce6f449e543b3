/*
 * Handles a broadcast by opening a step-by-step dialog activity in another package for the current
 * user. It does so only when the full-screen top task is not a CTS package, the product supports
 * smart circulation, and the transgate_switch system setting is nonzero. The secure setting
 * transgate_tips_show_flag moves from unset (-1) to 2 before the launch, and to 1 after a launch
 * that succeeds. After success it calls TransGateStateManager with this receiver's class name and
 * false; launch failures are only logged.
 */
package com.hihonor.hntransgate.ui.receiver;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

public class StepByStepDirectorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("StepByStepReceiver", "onReceive");
        // A null context returns early because every later step needs its content resolver.
        if (context == null) return;
        if (CommonUtils.isPackNameCts(CommonUtils.getTopActivityTaskNameFullScreen())) {
            Log.i("StepByStepReceiver", "activity is cts");
            return;
        }
        if (!CommonUtils.getSupportSmartCirculation()) {
            Log.i("StepByStepReceiver", "this product not support transgate");
            return;
        }
        if (Settings.System.getInt(context.getContentResolver(), "transgate_switch", 0)
                == 0) {
            Log.i("StepByStepReceiver", "transgate switch is close");
            return;
        }
        // Only an unset flag (-1) becomes 2, so an existing 1 or 2 is left untouched.
        if (Settings.Secure.getInt(
                        context.getContentResolver(), "transgate_tips_show_flag", -1)
                == -1) {
            Settings.Secure.putInt(
                    context.getContentResolver(),
                    "transgate_tips_show_flag",
                    2);
        }
        Intent dialogIntent = new Intent("com.hihonor.hntransgate.StepByStepDialogActivity");
        dialogIntent.setComponent(
                new ComponentName("com.hihonor.hnmagicportal",
                        "com.hihonor.hntransgate.ui.view.director.StepByStepDialogActivity"));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityOptions options = ActivityOptions.makeBasic();
        // Stays the generic message when any other exception is caught, since that empty catch
        // does not change it.
        String errMsg = "showDockTipDialog catch Exception.";
        try {
            ContextEx.startActivityAsUser(
                    context.getApplicationContext(), dialogIntent, options.toBundle(), UserHandleEx.CURRENT);
            // Set to 1 only after startActivityAsUser returns without throwing.
            Settings.Secure.putInt(
                    context.getContentResolver(),
                    "transgate_tips_show_flag",
                    1);
            TransGateStateManager.notifyEnableBroadCast(
                    context, new String[] {StepByStepDirectorReceiver.class.getName()}, false);
            // Returning here skips the error log below, which runs only after a catch.
            return;
        } catch (ActivityNotFoundException e) {
            errMsg = "showDockTipDialog catch ActivityNotFoundException";
        } catch (Exception ex) {
        }
        Log.e("StepByStepReceiver", errMsg);
    }
}
