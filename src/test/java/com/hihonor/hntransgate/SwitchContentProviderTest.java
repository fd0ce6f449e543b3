/*
 * Checks what one call to SwitchContentProvider does to the app's switch settings. Depending on
 * the state a test arranges first, the call writes defaults where keys are unset, keeps values
 * already present, switches off features the cloud config marks unsupported, and under ChinaBuild
 * turns on expand_switch. Every test writes settings or config before callProvider() and reads
 * them afterwards. TestProcess takes back the values pushed through HwCfgFilePolicy and the app's
 * statics, so no test sees another's state.
 */
package com.hihonor.hntransgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.hihonor.android.cust.HwCfgFilePolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SwitchContentProviderTest {
    private static final String AUTHORITY = "com.hihonor.hnmagicportal.SwitchContentProvider";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Sets up the provider under its authority and calls it with the method name "any". The tests
     * rely on the call's side effects, not its result, which must be null. Settings that the
     * provider should see have to be written before this runs.
     */
    private ContentResolver callProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Robolectric.setupContentProvider(SwitchContentProvider.class, AUTHORITY);
        assertNull(resolver.call(Uri.parse("content://" + AUTHORITY), "any", null, null));
        return resolver;
    }

    @Test
    public void setupCallWritesDefaultsAndEnablesReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        ContentResolver resolver = callProvider();

        // The lookup falls back to false, so true here shows that the call itself wrote oobe_open.
        assertTrue(app.getSharedPreferences("oobe", Context.MODE_PRIVATE).getBoolean("oobe_open", false));
        // getInt without a fallback throws when the key is absent, so each of these asserts also
        // proves that the key was written. Note that automatic_recognize_switch defaults to 0
        // while the other three default to 1.
        assertEquals(1, Settings.System.getInt(resolver, "transgate_circle_switch"));
        assertEquals(0, Settings.System.getInt(resolver, "automatic_recognize_switch"));
        assertEquals(1, Settings.System.getInt(resolver, "smart_service_autorun_switch"));
        assertEquals(1, Settings.System.getInt(resolver, "transgate_long_press_switch"));
        PackageManager pm = app.getPackageManager();
        // Receiver names are relative to com.hihonor.hntransgate, and each one must end up
        // explicitly enabled.
        for (String receiver : new String[] {"iconcache.NetWorkStateReceiver", "iconcache.UpDateHispInfoReceiver",
                "ui.receiver.StepByStepDirectorReceiver"}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
                    new ComponentName(app, "com.hihonor.hntransgate." + receiver)));
        }
    }

    @Test
    public void existingSwitchesAreKeptAndLongPressFollowsTheOlderSwitch() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "transgate_circle_switch", 0);
        Settings.System.putInt(resolver, "automatic_recognize_switch", 1);
        // transgate_long_press_switch is left unset while the older long_press_open_door_switch is
        // 0, so the expected 0, rather than the default 1 from the first test, shows the new key
        // copying the older one.
        Settings.System.putInt(resolver, "long_press_open_door_switch", 0);

        callProvider();

        // The -1 fallback tells an absent key apart from a written 0 or 1.
        assertEquals(0, Settings.System.getInt(resolver, "transgate_circle_switch", -1));
        assertEquals(1, Settings.System.getInt(resolver, "automatic_recognize_switch", -1));
        assertEquals(0, Settings.System.getInt(resolver, "transgate_long_press_switch", -1));
    }

    @Test
    public void unsupportedFeaturesAreSwitchedOff() {
        // Both features are marked unsupported, and their switches are preset to 1, so the
        // expected 0s show the call turning them off.
        HwCfgFilePolicy.push("/magicgate/", "magiccircle_is_support", "false");
        HwCfgFilePolicy.push("/magicgate/", "longpress_is_support", "false");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, "transgate_circle_switch", 1);
        Settings.System.putInt(resolver, "transgate_long_press_switch", 1);

        callProvider();

        assertEquals(0, Settings.System.getInt(resolver, "transgate_circle_switch", -1));
        assertEquals(0, Settings.System.getInt(resolver, "automatic_recognize_switch", -1));
        assertEquals(0, Settings.System.getInt(resolver, "transgate_long_press_switch", -1));
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void chinaBuildTurnsExpandOnAndKeepsTheAutorunChoice() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "support_ui_agent", 1);
        Settings.System.putInt(resolver, "smart_service_autorun_switch", 0);

        callProvider();

        assertEquals(1, Settings.System.getInt(resolver, "expand_switch", -1));
        assertEquals(0, Settings.System.getInt(resolver, "smart_service_autorun_switch", -1));
    }
}
