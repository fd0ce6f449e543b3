/*
 * Client-side Binder interface for sending a trigger request: a map of parameters plus an optional
 * IBrainCallback binder through which the service answers later. asInterface wraps a service
 * binder in a Proxy unless the binder lives in this process. The Proxy writes the interface token,
 * the map and the callback binder, then makes a blocking transact with code 1.
 */
package com.hihonor.brain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IBrain extends IInterface {
    void executeTrigger(Map map, IBrainCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IBrain {
        private static final int TRANSACTION_executeTrigger = 1;

        public static IBrain asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface("com.hihonor.brain.IBrain");
                if ((iin != null) && (iin instanceof IBrain)) {
                    return ((IBrain) iin);
                }
                return new IBrain.Stub.Proxy(obj);
            }
            return null;
        }

        private static class Proxy implements IBrain {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeTrigger(Map map, IBrainCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.brain.IBrain");
                    _data.writeMap(map);
                    // Only the callback's binder is sent. A null callback is written as a null
                    // binder, which leaves the service no channel to reply on.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_executeTrigger, _data, _reply, 0);
                    // When the remote reports the code as unhandled, the static default
                    // implementation, if set, receives the call instead.
                    if (!_status && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().executeTrigger(map, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static IBrain sDefaultImpl;
        }

        public static IBrain getDefaultImpl() {
            return IBrain.Stub.Proxy.sDefaultImpl;
        }
    }
}
