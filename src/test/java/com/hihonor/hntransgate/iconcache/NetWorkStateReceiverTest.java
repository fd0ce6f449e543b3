/*
 * Tests the receiver for the network fence. networkAvailable broadcasts the fence action, idles
 * the main looper so the receiver runs, then drains the background tasks it starts. If the
 * catalogue is empty, the intents saved in the "intent" preferences are fetched into
 * hisp_icon_info. If the catalogue is already present, the last AwarenessClient request recorded
 * is the removal of the connectivity fence. Unlike the ChinaBuild tests, this class runs without
 * that shadow.
 */
package com.hihonor.hntransgate.iconcache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** A13: the network fence fires; the catalogue is fetched, or the fence removed once it is there. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    private static final String NOTE = "com.hihonor.intent.utilities.note.TAKE";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
    }

    /**
     * The broadcast is only delivered once the main looper is idled, and the drain then finishes
     * the work the receiver queued.
     */
    private void networkAvailable() throws Exception {
        mApp.sendBroadcast(new Intent("com.hihonor.hntransgate.action.fences.available"));
        shadowOf(Looper.getMainLooper()).idle();
        TestProcess.drainTasks();
    }

    @Test
    public void emptyCatalogueIsFetchedForTheSavedIntents() throws Exception {
        // commit writes synchronously, so the saved intents are in place before the broadcast.
        mApp.getSharedPreferences("intent", Context.MODE_PRIVATE).edit()
                .putStringSet("intent_list", new HashSet<>(Collections.singletonList(NOTE))).commit();
        // "u" is not a fetchable address, yet both services are stored, since this class runs
        // without the ChinaBuild shadow.
        AppClipManager.setAppClipInfos(Arrays.asList(Catalogue.clip("s1", NOTE, "p", "u", "en-US"),
                Catalogue.clip("s2", NOTE, "p", "u", "en-US")));

        networkAvailable();

        assertEquals(2, Catalogue.rows(mApp, "hisp_icon_info").size());
    }

    @Test
    public void fenceIsRemovedOnceTheCatalogueIsThere() throws Exception {
        // Two stored rows and the cached flag make the catalogue count as present, so the receiver
        // removes the fence instead of fetching.
        IconDbUtil.insertData(Arrays.asList(Catalogue.row("s1", "en-US", NOTE, "p"),
                Catalogue.row("s2", "en-US", NOTE, "p")), "insert or replace into hisp_icon_info(id,name,icon_url,"
                + "language,icon_path,package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", mApp);
        HispInfoManager.setHasCacheHispInfo(mApp, 1);

        networkAvailable();

        List<AwarenessRequest> requests = AwarenessClient.getInstance(mApp).getRequests();
        // Only the last recorded request is checked.
        AwarenessRequest last = requests.get(requests.size() - 1);
        assertEquals(AwarenessRequest.TYPE_RMV_FENCE, last.getType());
        assertEquals("hn_trans_gate_connectivity", last.getFenceKey());
    }
}
