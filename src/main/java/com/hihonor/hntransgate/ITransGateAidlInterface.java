/*
 * Declares three calls and the binder code that carries them. Stub unpacks incoming parcels on the
 * serving side and dispatches them to the abstract methods, while its nested Proxy packs the same
 * arguments on the calling side. A Parcel has no field names, so both sides must write and read
 * each call's values in the same order. asInterface returns the local object when it lives in the
 * same process and otherwise wraps the binder in a Proxy.
 */
package com.hihonor.hntransgate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder that TransGateMainService returns to the system drag service. Codes 1 to 3 follow the
 * order of the methods below; every call carries the interface token and gets a reply.
 */
public interface ITransGateAidlInterface extends IInterface {
    /**
     * The descriptor is both the token checked on every call and the key for queryLocalInterface,
     * so both ends must use the same string.
     */
    String DESCRIPTOR = "com.hihonor.hntransgate.ITransGateAidlInterface";

    /**
     * Codes start at FIRST_CALL_TRANSACTION because lower values are reserved, and both ends must
     * agree on these numbers.
     */
    int TRANSACTION_SET_DRAG_ELEM_POP_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;

    int TRANSACTION_SET_DRAG_SCALE = IBinder.FIRST_CALL_TRANSACTION + 1;

    int TRANSACTION_SET_DRAG_INFO = IBinder.FIRST_CALL_TRANSACTION + 2;

    /**
     * 设置拖拽回调。
     *
     * @param callback callback
     * @exception RemoteException RemoteException
     */
    void setDragElemPopCallback(IDragElemPopCallback callback) throws RemoteException;

    /**
     * 设置二指缩放倍数。
     *
     * @param dragScale dragScale
     * @exception RemoteException RemoteException
     */
    void setDragScale(float dragScale) throws RemoteException;

    /**
     * 设置拖拽阴影（PNG）及其位置信息。
     *
     * @exception RemoteException RemoteException
     */
    void setDragInfo(ParcelFileDescriptor dragBuilderBitmap, int screenX, int screenY, int touchX, int touchY,
            int offsetX, int offsetY, float scale, int multipleSource) throws RemoteException;

    /**
     * Stub
     *
     **/
    abstract class Stub extends Binder implements ITransGateAidlInterface {
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 接口。
         *
         * @param obj obj
         * @return ITransGateAidlInterface
         */
        public static ITransGateAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITransGateAidlInterface) {
                return (ITransGateAidlInterface) iin;
            }
            // No matching local object was found, so calls are marshalled through a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query without a token check, and returns before the
                // no-exception header is written.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_SET_DRAG_ELEM_POP_CALLBACK:
                    // enforceInterface throws SecurityException on a token mismatch, so such a
                    // call never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    setDragElemPopCallback(IDragElemPopCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_SET_DRAG_SCALE:
                    data.enforceInterface(DESCRIPTOR);
                    setDragScale(data.readFloat());
                    break;
                case TRANSACTION_SET_DRAG_INFO:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 stands for a null descriptor.
                    ParcelFileDescriptor pfd = data.readInt() != 0
                            ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    // Java evaluates arguments left to right, so the reads follow the order in
                    // which the proxy writes them: six ints, the scale float, then multipleSource.
                    setDragInfo(pfd, data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readFloat(), data.readInt());
                    break;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
            // The reply can be null for one-way calls. When it is present, it gets the
            // no-exception header that Proxy.call reads back.
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }

        /**
         * Proxy
         *
         **/
        private static class Proxy implements ITransGateAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setDragElemPopCallback(IDragElemPopCallback callback) throws RemoteException {
                // The Parcel comes from a pool and is recycled in finally, so it goes back to the
                // pool even when the transaction throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    call(TRANSACTION_SET_DRAG_ELEM_POP_CALLBACK, data);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setDragScale(float dragScale) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(dragScale);
                    call(TRANSACTION_SET_DRAG_SCALE, data);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setDragInfo(ParcelFileDescriptor dragBuilderBitmap, int screenX, int screenY, int touchX,
                    int touchY, int offsetX, int offsetY, float scale, int multipleSource) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 before the descriptor, or 0 in its place, to match the flag the
                    // stub reads first.
                    if (dragBuilderBitmap != null) {
                        data.writeInt(1);
                        // With flags 0 the descriptor stays open after it is written.
                        dragBuilderBitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(screenX);
                    data.writeInt(screenY);
                    data.writeInt(touchX);
                    data.writeInt(touchY);
                    data.writeInt(offsetX);
                    data.writeInt(offsetY);
                    data.writeFloat(scale);
                    data.writeInt(multipleSource);
                    call(TRANSACTION_SET_DRAG_INFO, data);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Flags 0 makes the transaction wait for the reply; readException then throws any
             * exception the stub wrote into it.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
