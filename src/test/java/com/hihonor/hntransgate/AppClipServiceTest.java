package com.hihonor.hntransgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.hntransgate.ui.settings.ui.AtomicMagicPortalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppClipServiceTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void performCapturesTheScreenAndStartsTheCircleScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppClipService service = Robolectric.buildService(AppClipService.class).create().get();
        AppClipService.MagicPortalClip clip =
                (AppClipService.MagicPortalClip) service.onBindAppClip(new AppClipInfo(), null);

        PerformResult result = clip.onPerform(new Bundle(), 0, null);

        assertEquals(100, result.extras.getInt("RESULT"));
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
        assertNull(clip.onPerform(null, 0, null));

        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 1);
        ActivityController<AtomicMagicPortalActivity> circleScreen =
                Robolectric.buildActivity(AtomicMagicPortalActivity.class).setup();
        assertNull(clip.onPerform(new Bundle(), 0, null));
        assertNull(shadowOf(app).getNextStartedActivity());

        circleScreen.destroy();
        assertEquals(100, clip.onPerform(new Bundle(), 0, null).extras.getInt("RESULT"));
    }
}
