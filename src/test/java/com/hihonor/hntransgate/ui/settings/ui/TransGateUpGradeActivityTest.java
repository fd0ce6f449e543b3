/*
 * Checks the two upgrade guide screens on a device-like host, where each button press writes
 * system settings and closes the screen. The circle guide's try button opens the tutorial marked
 * as coming from the upgrade guide, and its switch button turns the circle switch on. The
 * long-press guide turns its switch off. The upgrade provider's answer to "is there an update"
 * flips from 1 to 0 once that guide has written its marker. The setup and teardown methods set and
 * clear a JVM-wide property around every test.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.DeviceMedia;
import com.hihonor.hntransgate.TransGateUpgradeProvider;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.uikit.UiTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransGateUpGradeActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Settings keys that each guide writes as 1 once it has been answered; the provider check in
     * the long-press test reads the state they record.
     */
    private static final String CIRCLE_MARKER = "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeActivity";
    private static final String LONG_PRESS_MARKER =
            "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeLongPressGradeActivity";

    /**
     * The application's resolver, so settings written by the activities and the provider call in
     * isUpdate share one store with the asserts.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** As on a device: an activity's context has a display (Robolectric's default: none), clips are known. */
    @Before
    public void deviceLikeHost() throws Exception {
        // Set before any activity is built so the builder picks it up; a later setting would not
        // affect activities created in the test.
        System.setProperty("robolectric.createActivityContexts", "true");
        DeviceMedia.register(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreHost() {
        // System properties live for the whole JVM, so clearing here keeps the flag from reaching
        // test classes that expect the default.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void circleGuideKeepOnWritesSwitchAndMarker() throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist and are
        // clickable.
        Activity activity = Robolectric.buildActivity(TransGateUpGradeActivity.class).setup().get();
        // The file name differs from the long-press test's, so the two screens do not share one
        // output file.
        UiTestUtil.layoutAndDraw(activity, "target/transgate_upgrade.png");
        activity.findViewById(R.id.try_transgate).performClick();
        // The tutorial is started from the activity but is read from the application's shadow,
        // which records each started intent in turn.
        Intent tutorial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnyDoorGuideActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.getBooleanExtra("is_from_upgrade_guide", false));
        activity.findViewById(R.id.open_circle_switch).performClick();
        // A default of -1 makes a missing key fail, where a default of 0 could be mistaken for the
        // switch being off.
        assertEquals(1, Settings.System.getInt(resolver, "transgate_circle_switch", -1));
        // A marker default of 0 means an absent marker fails the check, so the test proves the key
        // was written.
        assertEquals(1, Settings.System.getInt(resolver, CIRCLE_MARKER, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressGuideTurnOffThenProviderAnswersNoUpdate() throws Exception {
        // The main switch is turned on before the provider is asked; the first isUpdate must
        // answer 1 from this state.
        Settings.System.putInt(resolver, "transgate_switch", 1);
        // Registers the provider under the authority that isUpdate parses, otherwise resolver.call
        // would not reach it.
        Robolectric.setupContentProvider(TransGateUpgradeProvider.class,
                "com.hihonor.hnmagicportal.TransGateUpgradeProvider");
        assertEquals(1, isUpdate());
        Activity activity = Robolectric.buildActivity(TransGateUpGradeLongPressActivity.class).setup().get();
        UiTestUtil.layoutAndDraw(activity, "target/transgate_upgrade_long_press.png");
        activity.findViewById(R.id.close_long_press_switch).performClick();
        // Closing writes 0, and the -1 default tells "written as off" apart from "never written".
        assertEquals(0, Settings.System.getInt(resolver, "transgate_long_press_switch", -1));
        assertEquals(1, Settings.System.getInt(resolver, LONG_PRESS_MARKER, 0));
        assertTrue(activity.isFinishing());
        // Nothing but the activity's writes changed since the first check, so the provider now
        // answers 0 because of those values.
        assertEquals(0, isUpdate());
    }

    /**
     * Calls the provider method "transgate_is_update" with no argument or extras and reads
     * "is_update" from the returned Bundle; the -1 default makes a missing key fail both the 1 and
     * the 0 assertions.
     */
    private int isUpdate() {
        Bundle answer = resolver.call(Uri.parse("content://com.hihonor.hnmagicportal.TransGateUpgradeProvider"),
                "transgate_is_update", null, null);
        return answer.getInt("is_update", -1);
    }
}
