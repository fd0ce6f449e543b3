/*
 * Tests ExpandBusinessActivity's preference screen, reaching its rows through PreferenceRows.
 * Clicking the "expand_switch" row writes 0 to that system setting and stores a "last_show_time"
 * in Statistics. On the default build, the autorun preference is hidden and its change listener
 * refuses a change, leaving its setting unwritten.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.Preference;

import com.hihonor.hntransgate.utils.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandBusinessActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void expandSwitchOffWritesSettingAndTime() {
        ExpandBusinessActivity activity = Robolectric.buildActivity(ExpandBusinessActivity.class,
                new Intent(mApp, ExpandBusinessActivity.class)).setup().get();
        // The preference list binds on the main looper, so it is idled before a row is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceRows.row(activity, "expand_switch").performClick();
        // The default of -1 shows the click itself wrote 0.
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "expand_switch", -1));
        // The stored time defaults to 0, so any other value means the click recorded one.
        assertNotEquals(0L, Statistics.getValueFromSp(mApp, 0L, "last_show_time"));
    }

    @Test
    public void autorunIsRefusedOnOverseaBuild() {
        ExpandBusinessActivity activity = Robolectric.buildActivity(ExpandBusinessActivity.class,
                new Intent(mApp, ExpandBusinessActivity.class)).setup().get();
        Preference autorun = PreferenceRows.fragment(activity).findPreference("smart_service_autorun_switch");
        assertFalse(autorun.isVisible());
        // The change listener returns false, so the preference keeps its value.
        assertFalse(autorun.callChangeListener(false));
        // Still -1 means the refused change wrote nothing to the setting.
        assertEquals(-1, Settings.System.getInt(mApp.getContentResolver(), "smart_service_autorun_switch", -1));
    }
}
