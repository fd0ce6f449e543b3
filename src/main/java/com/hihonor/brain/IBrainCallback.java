/*
 * Receiving side of the result callback: Stub is a Binder that decodes each onResult transaction
 * into a map and calls the subclass's onResult. Only the descriptor query and transaction code 1
 * are handled here, and other codes go to Binder's default handling.
 */
package com.hihonor.brain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IBrainCallback extends IInterface {
    void onResult(Map map);

    public static abstract class Stub extends Binder implements IBrainCallback {
        private static final String DESCRIPTOR = "com.hihonor.brain.IBrainCallback";
        private static final int TRANSACTION_onResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // The class loader of the concrete subclass resolves any custom Parcelable
                    // values inside the map.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.onResult(_arg0);
                    // An empty exception header is written so that a two-way caller's
                    // readException returns normally.
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
