/*
 * Exercises the catalogue sync in HispInfoManager. Each test seeds AppClipManager, and sometimes
 * hisp_icon_info directly, then runs the sync through update or calls the query methods, and reads
 * the tables back. setUp turns transgate_switch on before every test. ChinaBuild is applied as a
 * shadow, so each stored service needs its icon fetched from a MockWebServer. Closing the server
 * in try-with-resources before the assertions means no download can happen after the sync returns.
 */
package com.hihonor.hntransgate.iconcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** C1: the rules of the service catalogue sync (China build: icons come from the network). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
public class HispInfoManagerTest {
    private static final String NOTE = "com.hihonor.intent.utilities.note.TAKE";
    private static final String CALLS = "com.hihonor.intent.social_networking.communications.MAKE_CALLS";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
    }

    /**
     * Passes a modifiable ArrayList copy of the intents, with the same three flag values in every
     * test.
     */
    private static void update(String... intents) {
        HispInfoManager.updateHispByIntentList(new ArrayList<>(Arrays.asList(intents)),
                RuntimeEnvironment.getApplication(), true, false, true);
    }

    @Test
    public void serviceWhoseIconCannotBeFetchedStaysOut() throws Exception {
        try (MockWebServer icons = new MockWebServer()) {
            // Two 404 responses, one per service icon, so both downloads fail. Neither service is
            // stored, have_hisp_info stays 0 and isHispInfoInDb is false.
            icons.enqueue(new MockResponse().setResponseCode(404));
            icons.enqueue(new MockResponse().setResponseCode(404));
            AppClipManager.setAppClipInfos(Arrays.asList(
                    Catalogue.clip("s1", NOTE, "p", icons.url("/s1.png").toString(), "zh-CN"),
                    Catalogue.clip("s2", NOTE, "p", icons.url("/s2.png").toString(), "zh-CN")));

            update(NOTE);
        }

        assertTrue(Catalogue.rows(mApp, "hisp_icon_info").isEmpty());
        assertFalse(HispInfoManager.isHispInfoInDb(mApp));
        assertEquals(0, mApp.getSharedPreferences("intent", Context.MODE_PRIVATE).getInt("have_hisp_info", 0));
    }

    @Test
    public void supportRulesMarkServices() throws Exception {
        // The pushed support list names s1, b1 and h1. s2 is absent from it, so s2 is stored as
        // unsupported.
        HwCfgFilePolicy.push("/magicgate/", "support_service_id", "{\"support_service_id\":[\"s1\",\"b1\",\"h1\"]}");
        // The ten queued PNG responses cover the four icon downloads.
        try (MockWebServer icons = Catalogue.iconServer()) {
            String url = icons.url("/icon.png").toString();
            AppClipManager.setAppClipInfos(Arrays.asList(Catalogue.clip("s1", NOTE, "p", url, "zh-CN"),
                    Catalogue.clip("s2", NOTE, "p", url, "zh-CN"),
                    Catalogue.clip("b1", NOTE, "com.hihonor.baidu.browser", url, "zh-CN"),
                    Catalogue.clip("h1", NOTE, "com.dorbebex.browser", url, "zh-CN")));

            update(NOTE);
        }

        // TreeMap sorts by service id, so the string form always lists b1, h1, s1, s2 in that
        // order.
        Map<String, Boolean> supported = new TreeMap<>();
        for (HispLocalIconInfo row : Catalogue.rows(mApp, "hisp_icon_info")) {
            supported.put(row.getServiceId(), row.isSupported());
        }
        // s2 is not on the cloud list; the B browser's service needs the B browser as a system app
        assertEquals("{b1=false, h1=true, s1=true, s2=false}", supported.toString());
    }

    @Test
    public void callIntentsAreDroppedWithoutTheBrainsVersion() {
        // Seeds one CALLS row and one NOTE row and marks the catalogue as cached. This makes the
        // sync act on an existing catalogue.
        IconDbUtil.insertData(Arrays.asList(Catalogue.row("c1", "zh-CN", CALLS, "p"),
                Catalogue.row("s1", "zh-CN", NOTE, "p")),
                "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,package_name,intent,"
                + "activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", mApp);
        HispInfoManager.setHasCacheHispInfo(mApp, 1);
        // Nothing is served on port 1 of localhost; the assertions do not depend on any icon
        // download.
        AppClipManager.setAppClipInfos(Collections.singletonList(
                Catalogue.clip("c1", CALLS, "p", "http://localhost:1/c1.png", "zh-CN")));

        // Updating CALLS removes the existing c1 row and adds nothing. The s1 row under NOTE is
        // untouched, so one row is left.
        update(CALLS);

        List<HispLocalIconInfo> rows = Catalogue.rows(mApp, "hisp_icon_info");
        assertEquals(1, rows.size());
        assertEquals("s1", rows.get(0).getServiceId());
    }

    @Test
    public void currentLanguageFallsBackToTheDefaultLanguage() {
        // s1 exists in zh-CN and en-US, s2 only in zh-CN, and s3 only in fr-FR.
        List<HispLocalIconInfo> rows = Arrays.asList(Catalogue.row("s1", "zh-CN", NOTE, "p"),
                Catalogue.row("s1", "en-US", NOTE, "p"), Catalogue.row("s2", "zh-CN", NOTE, "p"),
                Catalogue.row("s3", "fr-FR", NOTE, "p"));
        IconDbUtil.insertData(rows, "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,"
                + "package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", mApp);
        // The selection stores s1 in zh-CN, s2 and s3.
        HispInfoManager.saveCustomSelectedInfoToDb(Arrays.asList(rows.get(0), rows.get(2), rows.get(3)), mApp);

        Map<String, String> all = new TreeMap<>();
        for (HispLocalIconInfo row : (List<HispLocalIconInfo>) HispInfoManager.queryAllData(mApp)) {
            all.put(row.getServiceId(), row.getLanguage());
        }
        // s1 resolves to its en-US row, s2 falls back to its zh-CN row, and s3 is dropped because
        // it has neither language.
        assertEquals("{s1=en-US, s2=zh-CN}", all.toString());
        Map<String, String> selected = new TreeMap<>();
        for (HispLocalIconInfo row : (List<HispLocalIconInfo>) HispInfoManager.queryCustomSelectedData(mApp)) {
            selected.put(row.getServiceId(), row.getLanguage());
        }
        // The selection is resolved the same way: s1 was saved in zh-CN but comes back in en-US,
        // and s3 is dropped.
        assertEquals("{s1=en-US, s2=zh-CN}", selected.toString());
    }
}
