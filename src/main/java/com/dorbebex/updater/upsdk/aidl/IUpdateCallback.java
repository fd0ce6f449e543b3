/*
 * Defines a Binder interface with two calls, registering another callback and reporting a status
 * code with a string, plus the Stub and proxy pair that carry them between processes. A caller in
 * another process gets a Proxy2 from asInterface. The proxy packs each call's arguments into a
 * Parcel under the interface token and transacts with code 1 or 2. The receiving Stub's onTransact
 * checks the token, reads the arguments back in the same order, runs the subclass's method and
 * writes a no-exception reply that the proxy reads, so codes and argument order must match on both
 * sides.
 */
package com.dorbebex.updater.upsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdateCallback extends IInterface {
    void registerCallback(IUpdateCallback registerCallback) throws RemoteException;

    void notifyStatus(int status, String appInfo) throws RemoteException;

    /**
     * Subclasses supply the two calls; the Stub itself is the Binder object that receives them.
     */
    abstract class Stub extends Binder implements IUpdateCallback {
        private static final String DESCRIPTOR = "com.hihonor.updater.iface.UpdateCallback";

        /**
         * Forwards each call to a Binder in another process and keeps no state besides that remote
         * reference.
         */
        private static class Proxy2 implements IUpdateCallback {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void registerCallback(IUpdateCallback registerCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.updater.iface.UpdateCallback");
                    // The callback travels as a strong Binder reference, which the receiving side
                    // turns back into an interface through asInterface.
                    _data.writeStrongInterface(registerCallback);
                    // Code 1 selects registerCallback in onTransact; flags 0 makes the call
                    // synchronous, so it blocks until the reply arrives.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyStatus(int status, String appInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.updater.iface.UpdateCallback");
                    // status is written before appInfo, the same order onTransact reads them in.
                    _data.writeInt(status);
                    _data.writeString(appInfo);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public Stub() {
            // Registering this object as the local implementation lets asInterface in the same
            // process return it directly instead of wrapping it in a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process and
         * implements the interface, and otherwise a Proxy2 that marshals calls over the binder.
         */
        public static IUpdateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iinterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iinterface == null || !(iinterface instanceof IUpdateCallback)) {
                return new Proxy2(obj);
            }
            return (IUpdateCallback) iinterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 must begin with the interface token; enforceInterface throws a
            // SecurityException if the token differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Code 1598968902 lies outside the checked range, so it gets no token check and only
            // writes the descriptor back.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == 1) {
                // A null binder becomes a null callback here, because asInterface passes null
                // through.
                registerCallback(asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                // Any code other than 1 and 2 goes to the default Binder handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                notifyStatus(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
        }
    }
}
