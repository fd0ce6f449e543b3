/*
 * Covers DialogActivity, shown while "expand_switch" is off. Setup shows an alert dialog and
 * raises "show_count" in Statistics' shared preferences to 1. The positive button writes 1 to the
 * setting, while the negative button leaves it at 0. Both buttons finish the activity.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.hntransgate.utils.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void agreeTurnsExpandedServicesOnAndCountsTheShow() {
        // Writing 0 first makes the later read of 1 prove the agree button changed it.
        Settings.System.putInt(mApp.getContentResolver(), "expand_switch", 0);
        // The activity is started from an application context intent, so it carries
        // FLAG_ACTIVITY_NEW_TASK.
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                new Intent(mApp, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The count defaults to 0, so 1 shows that setup recorded exactly one show.
        assertEquals(1, Statistics.getValueFromSp(mApp, 0, "show_count"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted to the main looper, so it is idled before the setting is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 tells an unwritten setting apart from a written 0 or 1.
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "expand_switch", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOnlyCloses() {
        Settings.System.putInt(mApp.getContentResolver(), "expand_switch", 0);
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class,
                new Intent(mApp, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading 0 rather than the -1 default shows the value written at the start was left as it
        // was.
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "expand_switch", -1));
        assertTrue(activity.isFinishing());
    }
}
