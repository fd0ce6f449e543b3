/*
 * Tests how BrainClient triggers the brain service. A trigger is refused before the client
 * connects. Once connected, a trigger delivers the service's result map to the callback, and a
 * trigger that gets no answer reports a timeout. The connect helper registers the binder that
 * bindService should return for the brain component, connects, and idles the main looper until
 * onConnect runs. One shared callback records results and timeouts in a single list, so each test
 * sees both what arrived and what did not.
 */
package com.hihonor.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.hntransgate.TestProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrainClientTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final List<Object> events = new ArrayList<>();

    private final BrainCallback callback = new BrainCallback() {
        @Override
        public void onResult(Map map) {
            events.add(map);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    };

    @Test
    public void executeTriggerBeforeConnectIsRefused() {
        BrainClient client = new BrainClient(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<>();
        // connect was never called, so executeTrigger returns false, even with a positive timeout.
        assertFalse(client.executeTrigger("category", "id", params, null, 100));
    }

    @Test
    public void connectedTriggerGetsResultAndNoTimeout() {
        // This uses the real BrainService binder, so the result map comes from its own
        // executeTrigger.
        BrainClient client = connect(Robolectric.buildService(BrainService.class).get().onBind(null));

        assertTrue(client.executeTrigger("category", "id", new HashMap<>(), callback, 100));
        // Idling 200 ms, twice the 100 ms timeout, shows that an answered trigger does not also
        // report a timeout later: the list holds one entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, events.size());
        assertEquals(1, ((Map) events.get(0)).get("resultCode"));
    }

    @Test
    public void unansweredTriggerTimesOut() {
        Binder silent = new Binder();
        // attachInterface makes this IBrain the binder's local interface, and its executeTrigger
        // never calls the callback.
        silent.attachInterface(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback cb) {
            }

            @Override
            public IBinder asBinder() {
                return silent;
            }
        }, "com.hihonor.brain.IBrain");
        BrainClient client = connect(silent);

        assertTrue(client.executeTrigger("category", "id", new HashMap<>(), callback, 100));
        // Idling exactly the 100 ms timeout is enough for the timeout to fire, and "timeout" is
        // the only event recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(List.of("timeout"), events);
    }

    private BrainClient connect(IBinder brain) {
        // The shadow application hands this binder to any bindService for the brain component, so
        // the client connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.hihonor.brain", "com.hihonor.brain.BrainService"), brain);
        BrainClient client = new BrainClient(RuntimeEnvironment.getApplication());
        List<String> connected = new ArrayList<>();
        client.connect(new ServiceConnectCallback() {
            @Override
            public void onConnect() {
                connected.add("connect");
            }

            @Override
            public void onDisconnect() {
            }
        }, null);
        // The connection callback is delivered on the main looper, so the looper is idled before
        // checking that onConnect ran and that hasConnected is true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect"), connected);
        assertTrue(client.hasConnected());
        return client;
    }
}
