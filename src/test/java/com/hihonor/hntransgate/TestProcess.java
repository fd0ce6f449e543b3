package com.hihonor.hntransgate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app keeps state in statics for the life of its process, and Robolectric keeps classes loaded across the tests
 * of one sandbox. As a rule ({@code @Rule public final TestProcess mProcess = new TestProcess();}) each test runs as
 * a fresh process: before and after it, the statics that outlive a test (caches, the database helper holding the
 * previous test's context) are set back to their initial values, the cloud config taken back and the stand-in hosts
 * emptied. As on a device, unbinding a service calls no {@code onServiceDisconnected} (Robolectric posts one unless
 * told otherwise, and a bind that follows would then be dropped by the stale call). A China build runs in the
 * sandbox of {@link ChinaBuild}.
 */
public final class TestProcess extends ExternalResource {
    /** Waits until the app's background tasks queued so far have run. */
    public static void drainTasks() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        MultiTaskUtils.executeNoInterruptTask(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    private final List<ThreadPoolExecutor> mDragPools = new ArrayList<>();

    @Override
    protected void before() {
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        reset();
        mDragPools.add((ThreadPoolExecutor) MultiTaskUtils.getDragPoolExecutor());
    }

    @Override
    protected void after() {
        try {
            drainTasks();
            finishDragTasks();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        reset();
    }

    /**
     * Lets the tasks of this test's drag pools end (the app drops its pool when a session ends while the tasks go on),
     * so that none of them reaches into the next test.
     */
    private void finishDragTasks() throws InterruptedException {
        mDragPools.add((ThreadPoolExecutor) get("com.hihonor.hntransgate.utils.MultiTaskUtils", "sPoolExecutor"));
        MultiTaskUtils.clearTaskWhenDragEnd();
        for (ThreadPoolExecutor pool : mDragPools) {
            if (pool != null) {
                pool.shutdown();
                assertTrue(pool.awaitTermination(20, TimeUnit.SECONDS));
            }
        }
        mDragPools.clear();
        drainTasks();
    }

    private static void reset() {
        for (String key : new String[] {"magicgate_is_support", "magiccircle_is_support", "longpress_is_support",
                "support_service_id"}) {
            HwCfgFilePolicy.push("/magicgate/", key, null);
        }
        set("com.hihonor.hntransgate.utils.CommonUtils", "sMagicGateSupport", -1);
        set("com.hihonor.hntransgate.utils.CommonUtils", "mDeviceUiAgentAbility", "INIT");
        set("com.hihonor.hntransgate.utils.CommonUtils", "mHasCcmUiAgentInitialized", false);
        set("com.hihonor.hntransgate.utils.CommonUtils", "mIsCcmSupportUiAgent", true);
        set("com.hihonor.hntransgate.iconcache.HispInfoManager", "sHasSaveHispInfo", -1);
        set("com.hihonor.hntransgate.iconcache.HispInfoManager", "sHispInfoNum", -1);
        set("com.hihonor.hntransgate.iconcache.HispInfoManager", "sIsLoadingHispInfo", false);
        set("com.hihonor.hntransgate.iconcache.HispInfoManager", "sGettingIntentList", false);
        set("com.hihonor.hntransgate.iconcache.HispInfoManager", "mHasBrainIntentVersion", false);
        set("com.hihonor.hntransgate.iconcache.db.IconDataBaseHelper", "sInstance", null);
        set("com.hihonor.hntransgate.backup.TransGateBackupUtils", "sharedPreferences", null);
        set("com.hihonor.hntransgate.serviceload.BrainConnectUtil", "mBrainClientOfGetIntent", null);
        // FileProvider keeps the paths of each authority, which name the previous test's data directory
        set("androidx.core.content.FileProvider", "sCache", new HashMap<>());
        MultiTaskUtils.clearTaskWhenDragEnd();
        TransGateStateManager.getInstance().resetState();
        AppClipManager.setAppClipInfos(null);
        AwarenessClient.getInstance(RuntimeEnvironment.getApplication()).getRequests().clear();
        AwarenessClient.getInstance(RuntimeEnvironment.getApplication()).getFences().clear();
    }

    private static Object get(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
