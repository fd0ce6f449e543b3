/* Stand-in for the Honor awareness client SDK's SnapshotRspListener: the binder callback through which
 * the awareness service answers a snapshot request. */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SnapshotRspListener extends IInterface {
    void onReceive(SnapshotResponse response) throws RemoteException;

    abstract class Stub extends Binder implements SnapshotRspListener {
        private static final String DESCRIPTOR = "com.hihonor.awareness.client.serviceInterface.SnapshotRspListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
