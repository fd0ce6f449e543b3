/*
 * Tests the magic portal app clip two ways: through the host's bind path and by calling the clip
 * directly. The first test registers clip info for this package, binds the clip with real service
 * binding on, and performs it. The perform returns a RESULT of 100, starts
 * AtomicMagicPortalActivity, and leaves AppClipService holding a bitmap. The second test gets the
 * clip from onBindAppClip. Its perform returns null when there is no bundle or while the
 * circle-screen activity is alive, and 100 again once that activity is destroyed.
 */
package com.hihonor.hntransgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipConnection;
import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipIntent;
import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.appclip.AppClipProxy;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.hntransgate.ui.settings.ui.AtomicMagicPortalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppClipServiceTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void theHostBindsTheClipAndItsPerformCapturesTheScreenAndStartsTheCircleScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppClipInfo info = new AppClipInfo();
        info.universalAppClipInfo = new AppClipInfo.UniversalAppClipInfo();
        info.universalAppClipInfo.pkg = app.getPackageName();
        info.universalAppClipInfo.uuid = "magic-portal-clip";
        // The bind intent uses the same id as the registered uuid, so the manager can match the
        // clip to this package.
        AppClipManager.setAppClipInfos(List.of(info));
        AppClipIntent bind = new AppClipIntent();
        bind.setAppClipId("magic-portal-clip");
        AppClipProxy[] proxy = new AppClipProxy[1];
        // The host binds the holder service that the manifest declares for its action, as a device does.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            assertTrue(AppClipManager.bindAppClip(bind, new AppClipConnection() {
                @Override
                public void onAppClipConnected(AppClipProxy appClipProxy) {
                    proxy[0] = appClipProxy;
                }

                @Override
                public void onAppClipDisConnected(int reason) {
                }
            }, 0));
            // The connection callback arrives on the main looper, so proxy[0] is set only after
            // the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }

        PerformResult result = proxy[0].perform(new Bundle(), 0, null);

        assertEquals(100, result.extras.getInt("RESULT"));
        // getNextStartedActivity takes the next recorded activity start from the application, so
        // this is the activity that perform launched.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.hihonor.hntransgate.ui.settings.ui.AtomicMagicPortalActivity",
                started.getComponent().getClassName());
        assertNotNull(AppClipService.getmBitmap());
    }

    @Test
    public void performWithoutDataOrWhileTheCircleScreenIsUpStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        AppClipService service = Robolectric.buildService(AppClipService.class).create().get();
        AppClipService.MagicPortalClip clip =
                (AppClipService.MagicPortalClip) service.onBindAppClip(new AppClipInfo(), null);
        // A null bundle makes perform return null.
        assertNull(clip.onPerform(null, 0, null));

        // transgate_switch is set to 1 before the circle-screen activity is set up, and the null
        // result that follows comes while that activity is alive.
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 1);
        ActivityController<AtomicMagicPortalActivity> circleScreen =
                Robolectric.buildActivity(AtomicMagicPortalActivity.class).setup();
        assertNull(clip.onPerform(new Bundle(), 0, null));
        // No activity was started, so the refused perform opened no second circle screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        circleScreen.destroy();
        // After the destroy, the same clip performs again and returns 100, so the refusal lasts
        // only while the activity exists.
        assertEquals(100, clip.onPerform(new Bundle(), 0, null).extras.getInt("RESULT"));
    }
}
