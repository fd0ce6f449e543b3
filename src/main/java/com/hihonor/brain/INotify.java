/*
 * Binder interface that a bound client uses to push a notification map, or to send a string
 * request and get a string back. Stub decodes transaction 1 into onNotify and transaction 2 into
 * request, checking the descriptor token first for both.
 */
package com.hihonor.brain;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface INotify extends IInterface {
    void onNotify(Map map);

    String request(String requestInfo);

    public static abstract class Stub extends Binder implements INotify {
        private static final String DESCRIPTOR = "com.hihonor.brain.INotify";
        private static final int TRANSACTION_onNotify = 1;
        private static final int TRANSACTION_request = 2;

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
                    // Answers descriptor queries so a remote caller can check which interface this
                    // binder implements.
                    return true;
                case TRANSACTION_onNotify:
                    data.enforceInterface(DESCRIPTOR);
                    // Map values are resolved with the class loader of the concrete stub subclass.
                    Map _arg0 = data.readHashMap(getClass().getClassLoader());
                    this.onNotify(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_request:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg00 = data.readString();
                    String _result = this.request(_arg00);
                    // The reply holds the exception header before the result string, which is the
                    // order a caller reads them back.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
