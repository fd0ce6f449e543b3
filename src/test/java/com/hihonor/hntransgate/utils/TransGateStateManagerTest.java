/*
 * Checks how TransGateStateManager.initTransGate and unInitTransGate switch the feature on and
 * off: three receivers enabled or disabled in the package manager, a connectivity fence on the
 * awareness client, a step-by-step flag, and register and unregister calls to the brain service. A
 * second test shows init skipping the fence once the icon catalogue is cached and the feature has
 * been used, and a third shows that a device configured as unsupported is left untouched. The last
 * test follows triggerGetIntent, which stamps times in the record_drag_time preferences and
 * rebuilds the catalogue only after more than ten minutes have passed since update_time. Each test
 * runs under the TestProcess rule.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.brain.IBrain;
import com.hihonor.brain.IBrainCallback;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.Catalogue;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.NetWorkStateReceiver;
import com.hihonor.hntransgate.iconcache.UpDateHispInfoReceiver;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;
import com.hihonor.hntransgate.ui.receiver.StepByStepDirectorReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** C12: the feature plumbing turned on and off, and the periodic catalogue refresh. */
@RunWith(RobolectricTestRunner.class)
public class TransGateStateManagerTest {
    /**
     * This is the awareness fence key. Init registers it with the action "available", and uninit
     * removes it.
     */
    private static final String FENCE = "hn_trans_gate_connectivity";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;
    private AwarenessClient mAwareness;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAwareness = AwarenessClient.getInstance(mApp);
    }

    /**
     * Returns the enabled state recorded for the receiver component.
     * COMPONENT_ENABLED_STATE_DEFAULT means nothing has set it yet.
     */
    private int state(Class<?> receiver) {
        return mApp.getPackageManager().getComponentEnabledSetting(new ComponentName(mApp, receiver));
    }

    /** Registers the brain app's service; it answers each call at once and records the ability asked. */
    private List<Object> brain() {
        // The list is copy-on-write because the binder's executeTrigger may add to it on another
        // thread while awaitSize reads it on the test thread.
        List<Object> abilities = new CopyOnWriteArrayList<>();
        Binder binder = new Binder();
        // Attaching the implementation under the IBrain descriptor makes queryLocalInterface on
        // this binder return it, so the code under test calls it in-process with no real IPC.
        binder.attachInterface(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback callback) {
                // The result is delivered before the ability is recorded, so once awaitSize sees
                // an entry, that call's callback has already run.
                callback.onResult(new HashMap<>());
                abilities.add(map.get("abilityName"));
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, "com.hihonor.brain.IBrain");
        // After this, Robolectric hands this binder to any bindService aimed at the brain
        // component.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName("com.hihonor.brain", "com.hihonor.brain.BrainService"), binder);
        return abilities;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds in total), and idles the main looper
     * each time so that posted service connections and callbacks run. On timeout it returns
     * quietly, and the caller's assertions then fail.
     */
    private static void awaitSize(List<Object> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void initEnablesAndUninitDisables() throws Exception {
        List<Object> abilities = brain();
        TransGateStateManager.initTransGate(mApp);
        // The register call arrives only after the asynchronous bind completes, so the test waits
        // for it before checking anything.
        awaitSize(abilities, 1);

        for (Class<?> receiver : Arrays.asList(NetWorkStateReceiver.class, UpDateHispInfoReceiver.class,
                StepByStepDirectorReceiver.class)) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(receiver));
        }
        // Only the latest awareness request is checked, since init may send more than one.
        assertEquals("com.hihonor.hntransgate.action.fences.available",
                mAwareness.getRequests().get(mAwareness.getRequests().size() - 1).getRestoreAction());
        assertEquals("available", mAwareness.getFences().get(FENCE).getArgs().getString("action"));
        // The flag reads 2 after a full init and 0 after uninit. In the cached-catalogue test it
        // stays at -1.
        assertEquals(2, TransGateStateManager.getStepByStepFlag(mApp));

        TransGateStateManager.unInitTransGate(mApp);
        awaitSize(abilities, 2);

        // There are exactly two brain calls, in this order: register from init, then unregister
        // from uninit.
        assertEquals(Arrays.asList("RECOMMEND_REGISTER", "RECOMMEND_UNREGISTER"), abilities);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(NetWorkStateReceiver.class));
        assertFalse(mAwareness.getFences().containsKey(FENCE));
        assertEquals(0, TransGateStateManager.getStepByStepFlag(mApp));
    }

    @Test
    public void initWatchesNoNetworkOnceTheCatalogueIsThere() {
        // Seeds two catalogue rows, marks the cache as filled and sets the use count to 3, so that
        // init finds the catalogue already present and the feature already used.
        IconDbUtil.insertData(Arrays.asList(Catalogue.row("s1", "en-US", "i", "p"), Catalogue.row("s2", "en-US", "i", "p")),
                "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,package_name,intent,"
                + "activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", mApp);
        HispInfoManager.setHasCacheHispInfo(mApp, 1);
        Statistics.setValueFromSp(mApp, "trans_gate_use_count", 3);

        TransGateStateManager.initTransGate(mApp);

        assertFalse(mAwareness.getFences().containsKey(FENCE));
        assertEquals(-1, TransGateStateManager.getStepByStepFlag(mApp));
    }

    @Test
    public void unsupportedDeviceIsLeftAlone() {
        // The config value pushed under /magicgate/ marks the device unsupported, so init must
        // leave the receiver at DEFAULT and send no awareness request.
        HwCfgFilePolicy.push("/magicgate/", "magicgate_is_support", "false");

        TransGateStateManager.initTransGate(mApp);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(NetWorkStateReceiver.class));
        assertTrue(mAwareness.getRequests().isEmpty());
    }

    @Test
    public void refreshIsDailyThenAtMostEveryTenMinutes() throws Exception {
        String note = "com.hihonor.intent.utilities.note.TAKE";
        // Turns the switch on, stores an intent list holding the note intent, and offers one app
        // clip for that intent, so that a refresh has exactly one row to write.
        Settings.System.putInt(mApp.getContentResolver(), "transgate_switch", 1);
        mApp.getSharedPreferences("intent", Context.MODE_PRIVATE).edit()
                .putStringSet("intent_list", new HashSet<>(Collections.singletonList(note))).commit();
        AppClipManager.setAppClipInfos(Collections.singletonList(Catalogue.clip("s1", note, "p", "u", "en-US")));
        SharedPreferences times = mApp.getSharedPreferences("record_drag_time", Context.MODE_PRIVATE);

        // The first call stamps drag_time and update_time with the same nonzero time and does not
        // fill the catalogue.
        TransGateStateManager.triggerGetIntent(mApp);
        long daily = times.getLong("drag_time", 0);
        assertTrue(daily > 0);
        assertEquals(daily, times.getLong("update_time", 0));

        // A second call made straight away falls within ten minutes of update_time, so even after
        // the queued tasks are drained the catalogue is still empty.
        TransGateStateManager.triggerGetIntent(mApp);
        TestProcess.drainTasks();
        assertTrue(Catalogue.rows(mApp, "hisp_icon_info").isEmpty());

        // Moving update_time back 11 minutes puts it past the ten-minute gap. The third call
        // therefore writes the one s1 row, sets a new update_time no earlier than the first stamp,
        // and raises the browser update count to 1.
        times.edit().putLong("update_time", daily - 11 * 60 * 1000).commit();
        TransGateStateManager.triggerGetIntent(mApp);
        TestProcess.drainTasks();
        assertEquals(1, Catalogue.rows(mApp, "hisp_icon_info").size());
        assertTrue(times.getLong("update_time", 0) >= daily);
        assertEquals(1, PreferenceHelper.getBrowserUpdateTimes(mApp, 0));
    }
}
