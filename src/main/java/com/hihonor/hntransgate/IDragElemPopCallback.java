/*
 * Defines a binder callback with three notifications (open-door state, a two-finger scale factor
 * and an unbind request) and the client-side code that sends them. Stub.asInterface turns an
 * IBinder into a callable interface. Its Proxy packs each call into a one-way transaction whose
 * code is 1, 2 or 3, in declaration order, and each parcel begins with DESCRIPTOR.
 */
package com.hihonor.hntransgate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IDragElemPopCallback
 *
 **/
public interface IDragElemPopCallback extends IInterface {
    /**
     * Used both as the interface token written into every parcel and as the key for the
     * local-interface lookup in asInterface.
     */
    String DESCRIPTOR = "com.hihonor.hntransgate.IDragElemPopCallback";

    /**
     * 通知开门状态。
     *
     * @param open open
     * @exception RemoteException RemoteException
     */
    void notifyOpenDoorState(boolean open) throws RemoteException;

    /**
     * 通知二指缩放倍数。
     *
     * @param scale scale
     * @exception RemoteException RemoteException
     */
    void notifySecondScale(float scale) throws RemoteException;

    /**
     * 请求服务端执行unbindService。
     *
     * @exception RemoteException RemoteException
     */
    void requestUnbind() throws RemoteException;

    /**
     * Stub
     *
     **/
    abstract class Stub extends Binder implements IDragElemPopCallback {
        /**
         * 接口。
         *
         * @param obj obj
         * @return IDragElemPopCallback
         */
        public static IDragElemPopCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process queryLocalInterface returns the local implementation, so calls
            // skip marshalling; otherwise the binder is wrapped in a Proxy. A null binder yields
            // null.
            IInterface ziface = obj.queryLocalInterface(DESCRIPTOR);
            if (((ziface != null) && (ziface instanceof IDragElemPopCallback))) {
                return ((IDragElemPopCallback) ziface);
            }
            return new Proxy(obj);
        }

        /**
         * Proxy
         *
         **/
        private static class Proxy implements IDragElemPopCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyOpenDoorState(boolean open) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as an int, 1 for true and 0 for false. The flag value 1
                    // equals Binder.FLAG_ONEWAY, so like the other two calls this returns without
                    // waiting and with no reply parcel.
                    data.writeInt(((open) ? (1) : (0)));
                    mRemote.transact(1, data, null, 1);
                } finally {
                    // Recycled in finally so the pooled parcel is released even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void notifySecondScale(float scale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(scale);
                    mRemote.transact(2, data, null, Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void requestUnbind() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(3, data, null, Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
