/*
 * Drives AbstractReceiverService through its binder with a hand-built transaction and checks that
 * the map reaches the subclass's onNotify. The static field carries the map out of the service
 * instance that Robolectric creates.
 */
package com.hihonor.brain;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AbstractReceiverServiceTest {
    static Map received;

    public static class Receiver extends AbstractReceiverService {
        @Override
        public void onNotify(Map map) {
            received = map;
        }
    }

    @Test
    public void notificationReachesSubclass() throws Exception {
        // onBind is called with a null intent, and the test relies on it still returning the
        // service's binder.
        IBinder binder = Robolectric.buildService(Receiver.class).create().get().onBind(null);
        Map<String, Object> map = new HashMap<>();
        map.put("intent", "code");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The call is laid out as a binder client writes it: the descriptor token first, then the
        // map argument, sent below with transaction code 1.
        data.writeInterfaceToken("com.hihonor.brain.INotify");
        data.writeMap(map);

        binder.transact(1, data, reply, 0);

        assertEquals(map, received);
    }
}
