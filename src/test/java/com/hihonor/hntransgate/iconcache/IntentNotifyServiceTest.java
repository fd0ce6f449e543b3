/*
 * Tests IntentNotifyService, which receives pushed intent codes through its binder. notifyIntents
 * binds the service in-process, passes the JSON payload to INotify.onNotify and drains the
 * background tasks. The tests then read the catalogue tables, the icon file and the "intent"
 * preferences. ChinaBuild is applied, so icons are fetched from a MockWebServer while it is open.
 */
package com.hihonor.hntransgate.iconcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.brain.INotify;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A11: the brain pushes new intent codes and the catalogue takes in their services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
public class IntentNotifyServiceTest {
    private static final String NOTE = "com.hihonor.intent.utilities.note.TAKE";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private static void notifyIntents(String content) throws Exception {
        // The binder returned by onBind is cast to INotify and called directly in the same
        // process.
        INotify notify = (INotify) Robolectric.buildService(IntentNotifyService.class).create().get()
                .onBind(new Intent());
        Map<String, Object> data = new HashMap<>();
        // The pushed payload travels as JSON text under the "content" key.
        data.put("content", content);
        notify.onNotify(data);
        // The catalogue work runs as background tasks, so they are drained before the caller
        // asserts.
        TestProcess.drainTasks();
    }

    @Test
    public void pushedIntentsFillTheCatalogue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 1);
        try (MockWebServer icons = Catalogue.iconServer()) {
            // One service in two languages, whose package is the collect center.
            AppClipManager.setAppClipInfos(Collections.singletonList(Catalogue.clip("s1", NOTE,
                    "com.hihonor.collectcenter", icons.url("/s1.png").toString(), "zh-CN", "en-US")));

            notifyIntents("{\"intentCodeList\":[\"" + NOTE + "\"],\"version\":\"1\"}");
        }

        // One row per language. Both languages share one icon URL and the stored file is named by
        // service id.
        assertEquals(2, Catalogue.rows(app, "hisp_icon_info").size());
        assertTrue(new File(app.getFilesDir(), "0/icons/s1.png").length() > 0);
        // The pushed intent codes are saved as a set, and have_hisp_info is set to 1.
        assertEquals(Collections.singleton(NOTE),
                app.getSharedPreferences("intent", Context.MODE_PRIVATE).getStringSet("intent_list", null));
        assertEquals(1, app.getSharedPreferences("intent", Context.MODE_PRIVATE).getInt("have_hisp_info", 0));
        assertTrue(HispInfoManager.isHispInfoInDb(app));
        // the first catalogue seeds the user's selection with the collect center
        assertEquals("s1", Catalogue.rows(app, "hisp_icon_info_selected").get(0).getServiceId());
    }

    @Test
    public void nothingIsFetchedWhileTheFeatureIsOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turning the switch off must leave the catalogue empty even though a matching clip is
        // available.
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 0);
        AppClipManager.setAppClipInfos(Collections.singletonList(
                Catalogue.clip("s1", NOTE, "p", "http://localhost:1/s1.png", "zh-CN")));

        // This payload carries no version field.
        notifyIntents("{\"intentCodeList\":[\"" + NOTE + "\"]}");

        assertTrue(Catalogue.rows(app, "hisp_icon_info").isEmpty());
    }
}
