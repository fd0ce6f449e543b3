/* Stand-in for the global-write (magic pen) app's MagicPenService binder interface: the pen's screenshot
 * as shared memory and its floating menu ball. The app is its client only. */
package com.hihonor.globalwrite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface MagicPenService extends IInterface {
    String DESCRIPTOR = "com.hihonor.globalwrite.MagicPenService";

    SharedMemory getScreenShot() throws RemoteException;

    void showFloatMemuBall() throws RemoteException;

    void hideFloatMemuBall() throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one has no onTransact: transactions 1 to 3 sent to it
     * fall to Binder's default handling and never reach getScreenShot or the menu ball methods.
     */
    abstract class Stub extends Binder implements MagicPenService {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MagicPenService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MagicPenService))) {
                return ((MagicPenService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements MagicPenService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public SharedMemory getScreenShot() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // A leading int tells a null memory (0) from one that follows.
                    return (0 != reply.readInt()) ? SharedMemory.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void showFloatMemuBall() throws RemoteException {
                call(2);
            }

            @Override
            public void hideFloatMemuBall() throws RemoteException {
                call(3);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
