/*
 * Checks how UpDateHispInfoReceiver reacts to an explicit broadcast. setUp turns the switch on,
 * seeds both the catalogue table and the selection table with two rows under different intents,
 * and marks the cache as filled. Each test then installs app clip infos, sends the broadcast with
 * or without a "changes" list, and reads the tables back as sorted service ids. send runs the main
 * looper and then drains the process's background tasks, so the tables are settled before any
 * assertion reads them.
 */
package com.hihonor.hntransgate.iconcache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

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
import java.util.stream.Collectors;

/** A12: an intent-change broadcast refreshes the catalogue of the changed intents only. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
public class UpDateHispInfoReceiverTest {
    private static final String NOTE = "com.hihonor.intent.utilities.note.TAKE";
    private static final String SCHEDULE = "com.hihonor.intent.utilities.schedule.CREATE";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The switch is set to 1 before any broadcast, so every test runs with the feature on.
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
        // Two rows: "old" under NOTE and "keep" under SCHEDULE, so a change to NOTE should touch
        // only "old".
        List<HispLocalIconInfo> seed = Arrays.asList(Catalogue.row("old", "zh-CN", NOTE, "p"),
                Catalogue.row("keep", "zh-CN", SCHEDULE, "p"));
        // The nine columns are listed in the same order as the placeholders, and "insert or
        // replace" overwrites a row with the same key instead of failing.
        IconDbUtil.insertData(seed, "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,"
                + "package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", mApp);
        // The same seed is saved as the user's selection, so the test can see which selected
        // entries survive the refresh.
        HispInfoManager.saveCustomSelectedInfoToDb(seed, mApp);
        HispInfoManager.setHasCacheHispInfo(mApp, 1);
    }

    private void send(Bundle bundle) throws Exception {
        // The component is set explicitly, so the broadcast reaches this receiver without any
        // intent filter.
        Intent intent = new Intent().setComponent(new ComponentName(mApp, UpDateHispInfoReceiver.class));
        // A null bundle leaves the extra out entirely, which is a different case from an empty
        // bundle; broadcastWithoutChangesIsIgnored sends both.
        if (bundle != null) {
            intent.putExtra("MSG_BUNDLE_TAG", bundle);
        }
        mApp.sendBroadcast(intent);
        // Idling delivers the broadcast to onReceive, and draining afterwards runs whatever the
        // receiver handed to background workers.
        shadowOf(Looper.getMainLooper()).idle();
        TestProcess.drainTasks();
    }

    private List<String> ids(String table) {
        // Sorting makes the assertions independent of the order in which the query returns rows.
        return Catalogue.rows(mApp, table).stream().map(HispLocalIconInfo::getServiceId).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void changedIntentIsRefreshed() throws Exception {
        // The mock server serves the icon URL given to the new clip, and try-with-resources shuts
        // it down only after send has settled.
        try (MockWebServer icons = Catalogue.iconServer()) {
            AppClipManager.setAppClipInfos(Collections.singletonList(
                    Catalogue.clip("new", NOTE, "p", icons.url("/new.png").toString(), "zh-CN")));
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("changes", new ArrayList<>(Collections.singletonList(NOTE)));

            send(bundle);
        }

        // "keep" survives because SCHEDULE was not in the changes, while "old" is replaced by
        // "new", the only clip now offered for NOTE.
        assertEquals(Arrays.asList("keep", "new"), ids("hisp_icon_info"));
        // the selection drops the service that the changed intent no longer offers
        assertEquals(Collections.singletonList("keep"), ids("hisp_icon_info_selected"));
    }

    @Test
    public void broadcastWithoutChangesIsIgnored() throws Exception {
        // The available clip differs from the seed, so any refresh would show up in the table.
        AppClipManager.setAppClipInfos(Collections.singletonList(
                Catalogue.clip("new", NOTE, "p", "http://localhost:1/new.png", "zh-CN")));

        send(null);
        send(new Bundle());

        // Both sends left the seed as it was, so an absent bundle and an empty change list both
        // cause no refresh.
        assertEquals(Arrays.asList("keep", "old"), ids("hisp_icon_info"));
    }
}
