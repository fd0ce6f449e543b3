/* Stand-in for the HONOR ID app's ICloudAccount binder interface (sign-in is not rebuilt): the app is its
 * client only, so the Stub is what a service hands out and the Proxy parcels the login call. */
package com.hihonor.cloudservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudAccount extends IInterface {
    String DESCRIPTOR = "com.hihonor.cloudservice.ICloudAccount";

    void login(String packageName, Bundle options, IHnIDCallback callback) throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one has no onTransact: a login transaction (code 1) sent
     * to it falls to Binder's default handling and never reaches login.
     */
    abstract class Stub extends Binder implements ICloudAccount {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICloudAccount asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICloudAccount))) {
                return ((ICloudAccount) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICloudAccount {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void login(String packageName, Bundle options, IHnIDCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeBundle(options);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
