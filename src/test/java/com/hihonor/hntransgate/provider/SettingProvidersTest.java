/*
 * Exercises two content providers through ContentResolver.call. The settings-search provider
 * answers whether a given title is searchable, and the menu-config provider reports whether its
 * entry is shown and enabled. Both are registered in setUp under the authorities in their URIs.
 * Between calls the tests change feature config, a cached support flag and system settings to see
 * the answers follow them.
 */
package com.hihonor.hntransgate.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.utils.CommonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A7 Settings search support and A8 YOYO menu config. */
@RunWith(RobolectricTestRunner.class)
public class SettingProvidersTest {
    private static final Uri SEARCH = Uri.parse("content://com.hihonor.hnmagicportal.MagicPortalSettingSearchProvider");
    private static final Uri YOYO = Uri.parse("content://com.hihonor.hnmagicportal.SettingYoyoMenuProvider");

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MagicPortalSettingSearchProvider.class, SEARCH.getAuthority());
        Robolectric.setupContentProvider(SettingYoyoMenuProvider.class, YOYO.getAuthority());
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
    }

    private Bundle search(String title) {
        // Known titles return a bundle holding IS_SUPPORT, while the tests below expect null for
        // an empty title or an unknown method.
        return mResolver.call(SEARCH, "checkResIsSupportToSearch", title, null);
    }

    @Test
    public void searchShowsTheAppButNoOtherTitle() {
        assertTrue(search(mApp.getString(R.string.app_name)).getBoolean("IS_SUPPORT"));
        // With a default of true, the assertion passes only if the bundle explicitly holds false,
        // not if the key is missing.
        assertFalse(search("foo").getBoolean("IS_SUPPORT", true));
        assertNull(search(""));
        assertNull(mResolver.call(SEARCH, "other", "x", null));
    }

    @Test
    public void searchFollowsFeatureSupport() {
        // Turning the long-press feature off hides only its title; the circle title stays
        // searchable.
        HwCfgFilePolicy.push("/magicgate/", "longpress_is_support", "false");
        assertTrue(search(mApp.getString(R.string.settings_trans_gate_circle_title)).getBoolean("IS_SUPPORT"));
        assertFalse(search(mApp.getString(R.string.long_press_open_door_and_text)).getBoolean("IS_SUPPORT", true));

        HwCfgFilePolicy.push("/magicgate/", "magicgate_is_support", "false");
        // The support result is held in a static; setting it to -1 before the next search lets the
        // config pushed just above take effect.
        CommonUtils.sMagicGateSupport = -1;
        assertFalse(search(mApp.getString(R.string.app_name)).getBoolean("IS_SUPPORT", true));
    }

    @Test
    public void yoyoMenuIsEnabledByTheMainSwitch() {
        // Marks the device as provisioned, so the switch value alone decides whether the entry is
        // enabled.
        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.System.putInt(mResolver, "transgate_switch", 1);
        Bundle config = mResolver.call(YOYO, "querySettingConfig", null, null);
        assertTrue(config.getBoolean("showCondition"));
        assertTrue(config.getBoolean("enable"));

        Settings.System.putInt(mResolver, "transgate_switch", 0);
        // The same default-true pattern: only an explicit false in the bundle passes.
        assertFalse(mResolver.call(YOYO, "querySettingConfig", null, null).getBoolean("enable", true));
        assertNull(mResolver.call(YOYO, "other", null, null));
    }

    @Test
    public void unsetSwitchCountsAsOnOnlyDuringSetup() {
        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_PROVISIONED, 1);
        // With setup finished and no switch value stored, the menu entry is disabled.
        assertFalse(mResolver.call(YOYO, "querySettingConfig", null, null).getBoolean("enable", true));

        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_PROVISIONED, 0);
        // While the device is not provisioned, the same unset switch counts as on.
        assertTrue(mResolver.call(YOYO, "querySettingConfig", null, null).getBoolean("enable"));
    }
}
