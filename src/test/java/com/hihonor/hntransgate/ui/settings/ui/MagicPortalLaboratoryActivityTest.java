/*
 * Clicking the "gif_drag_switch" row of MagicPortalLaboratoryActivity turns the switch on and
 * writes 1 to the global setting of the same name; the -1 default tells an unwritten setting apart
 * from a written value.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicPortalLaboratoryActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void gifDragSwitchOnWritesGlobalSetting() {
        MagicPortalLaboratoryActivity activity = Robolectric.buildActivity(MagicPortalLaboratoryActivity.class,
                new Intent(mApp, MagicPortalLaboratoryActivity.class)).setup().get();
        // The preference rows bind on the main looper, so it is idled before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        PreferenceRows.row(activity, "gif_drag_switch").performClick();
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "gif_drag_switch", -1));
    }
}
