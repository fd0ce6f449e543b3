/*
 * Checks the answer that the upgrade provider gives through ContentResolver.call. The answer
 * depends on the transgate_switch setting, on a setting that records that the long-press guide was
 * shown, and on a config value pushed through HwCfgFilePolicy. setUp registers the provider under
 * the URI's authority before each test, so every call in the test reaches that provider instance.
 */
package com.hihonor.hntransgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.android.cust.HwCfgFilePolicy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransGateUpgradeProviderTest {
    private static final Uri URI = Uri.parse("content://com.hihonor.hnmagicportal.TransGateUpgradeProvider");

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Registering under URI.getAuthority() is what routes mResolver.call(URI, ...) to this
        // provider, so it must happen before any call.
        Robolectric.setupContentProvider(TransGateUpgradeProvider.class, URI.getAuthority());
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void guideIsDueUntilItHasBeenShown() {
        // With the switch on and the guide setting not yet written, the guide is still due, so
        // is_update is 1.
        Settings.System.putInt(mResolver, "transgate_switch", 1);
        assertEquals(1, mResolver.call(URI, "transgate_is_update", null, null).getInt("is_update"));

        // The setting is named by the long-press activity's full class name. Writing 1 marks the
        // guide as shown, and the same call then answers 0.
        Settings.System.putInt(mResolver,
                "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeLongPressGradeActivity", 1);
        assertEquals(0, mResolver.call(URI, "transgate_is_update", null, null).getInt("is_update"));
    }

    @Test
    public void switchOffOrNoLongPressOrOtherMethod() {
        Settings.System.putInt(mResolver, "transgate_switch", 0);
        // The -1 default proves the key is present and set to 0 when the switch is off, not merely
        // absent.
        assertEquals(0, mResolver.call(URI, "transgate_is_update", null, null).getInt("is_update", -1));

        // With longpress_is_support pushed as "false", the bundle still comes back but holds no
        // is_update key at all, unlike the switch-off case above.
        HwCfgFilePolicy.push("/magicgate/", "longpress_is_support", "false");
        Bundle bundle = mResolver.call(URI, "transgate_is_update", null, null);
        assertFalse(bundle.containsKey("is_update"));

        // A method name the provider does not handle yields null rather than an empty bundle.
        assertNull(mResolver.call(URI, "other", null, null));
    }
}
