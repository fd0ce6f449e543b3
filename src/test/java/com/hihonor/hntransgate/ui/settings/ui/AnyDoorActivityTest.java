package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Menu;


import com.hihonor.cloudservice.ICloudAccount;
import com.hihonor.cloudservice.IHnIDCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.DeviceMedia;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AnyDoorActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DeviceMedia.register(mApp);
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
    }

    private AnyDoorActivity launch() {
        AnyDoorActivity activity = Robolectric.buildActivity(AnyDoorActivity.class,
                new Intent(mApp, AnyDoorActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsHomeShowsCarouselAndSwitchTurnsPortalOff() {
        AnyDoorActivity activity = launch();
        HwViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        PreferenceRows.row(activity, "custom_service").performClick();
        assertEquals(new ComponentName(mApp, CustomServiceActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());

        PreferenceRows.row(activity, "anydoor_switch").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "transgate_switch", -1));
        assertFalse(PreferenceRows.fragment(activity).findPreference("custom_service").isVisible());
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void menuOpensExpandedServicesOnChinaBuild() {
        AnyDoorActivity activity = launch();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_expand_business));
        assertEquals(new ComponentName(mApp, ExpandBusinessActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void debugDeviceStoresTheHonorIdUserId() throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Global.putInt(mApp.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        ComponentName honorId = new ComponentName("com.hihonor.id", "com.hihonor.id.CloudService");
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(honorId);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(honorId,
                new IntentFilter("com.hihonor.id.HnICloudService"));
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hihonor.id.HnICloudService").setPackage("com.hihonor.id"), honorId,
                new ICloudAccount.Stub() {
                    @Override
                    public void login(String packageName, Bundle options, IHnIDCallback callback)
                            throws RemoteException {
                        Bundle result = new Bundle();
                        result.putString("userId", "42");
                        callback.loginResult(options.getInt("loginChannel") == 99000000 ? -1 : 1, result);
                    }
                });
        launch();
        for (int i = 0; i < 500 && !"42".equals(HispInfoManager.getmUserId()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("42", HispInfoManager.getmUserId());
    }
}
