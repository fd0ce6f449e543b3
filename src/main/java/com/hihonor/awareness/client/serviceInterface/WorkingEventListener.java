/*
 * Defines a one-method Binder callback that delivers a WorkingEvent, or null, across processes.
 * The receiving side subclasses Stub, which unpacks each incoming call in onTransact and invokes
 * onResult. The sending side gets a WorkingEventListener from asInterface: either the local object
 * itself or a Proxy that packs the event into a Parcel. Both sides must agree on the descriptor
 * string, on transaction code 1 and on the int presence flag written before the event.
 */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface WorkingEventListener extends IInterface {
    void onResult(WorkingEvent workingEvent) throws RemoteException;

    public static abstract class Stub extends Binder implements WorkingEventListener {
        private static final String DESCRIPTOR = "com.hihonor.awareness.client.serviceInterface.WorkingEventListener";
        private static final int TRANSACTION_onResult = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it lives in this process.
         * Otherwise it returns a Proxy that marshals each call.
         */
        public static WorkingEventListener asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if ((iin != null) && (iin instanceof WorkingEventListener)) {
                    return ((WorkingEventListener) iin);
                }
                return new WorkingEventListener.Stub.Proxy(obj);
            }
            return null;
        }

        public static WorkingEventListener getDefaultImpl() {
            return WorkingEventListener.Stub.Proxy.sDefaultImpl;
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
                    WorkingEvent _arg0;
                    // A leading 0 marks a null event, and any other value means a WorkingEvent
                    // follows, matching what Proxy.onResult writes.
                    if ((0 != data.readInt())) {
                        _arg0 = WorkingEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements WorkingEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(WorkingEvent workingEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((workingEvent != null)) {
                        _data.writeInt(1);
                        workingEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call that blocks until the remote onTransact
                    // replies. A false result means the remote did not handle the code, and only
                    // then is the static default implementation tried.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    if (!_status && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().onResult(workingEvent);
                        return;
                    }
                    // Rethrows any exception that the remote side reported in its reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static WorkingEventListener sDefaultImpl;
        }
    }
}
