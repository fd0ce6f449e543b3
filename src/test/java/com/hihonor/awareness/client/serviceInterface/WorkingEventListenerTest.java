/*
 * Checks the binder plumbing of WorkingEventListener. When asInterface is given the stub itself,
 * it returns the stub. Given any other binder, it wraps it in a proxy, and each onResult call on
 * the proxy becomes a parceled transaction that the stub decodes. Received events are collected in
 * order, so both the non-null case and the null case can be checked.
 */
package com.hihonor.awareness.client.serviceInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkingEventListenerTest {
    @Test
    public void eventReachesStubLocallyAndThroughTransaction() throws RemoteException {
        final List<WorkingEvent> received = new ArrayList<>();
        final WorkingEventListener.Stub stub = new WorkingEventListener.Stub() {
            @Override
            public void onResult(WorkingEvent workingEvent) {
                received.add(workingEvent);
            }
        };
        // A binder that carries the local interface comes back as is, so in-process calls are
        // never parceled.
        assertSame(stub, WorkingEventListener.Stub.asInterface(stub));

        // A binder without the local interface stands for the other process: the Proxy parcels the call.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding to stub.transact makes the stub decode exactly the parcel the proxy
                // wrote, as if the call had crossed processes.
                return stub.transact(code, data, reply, flags);
            }
        };
        WorkingEventListener proxy = WorkingEventListener.Stub.asInterface(remote);
        assertNotSame(stub, proxy);
        proxy.onResult(new WorkingEvent(10000));
        // A null event must survive the parcel: the stub receives null, not an empty event, as the
        // last assertion checks.
        proxy.onResult(null);

        assertEquals(2, received.size());
        assertEquals(10000, received.get(0).getCode());
        assertNull(received.get(1));
    }
}
