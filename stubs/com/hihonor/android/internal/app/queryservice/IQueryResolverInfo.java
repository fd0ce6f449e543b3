/*
 * Stand-in for the Honor OS framework's IQueryResolverInfo: the binder interface of the system service that lists the
 * activities able to take a share intent for a user.
 */
package com.hihonor.android.internal.app.queryservice;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.hihonor.android.internal.app.ParceledListSlice;

import java.util.List;

public interface IQueryResolverInfo extends IInterface {
    String DESCRIPTOR = "com.hihonor.android.internal.app.queryservice.IQueryResolverInfo";

    List<ResolveInfo> queryResolverInfo(Intent intent, int userId) throws RemoteException;

    ParceledListSlice querySlicedResolverInfo(Intent intent, int userId) throws RemoteException;

    /**
     * Stub
     */
    abstract class Stub extends Binder implements IQueryResolverInfo {
        static final int TRANSACTION_QUERY_RESOLVER_INFO = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_QUERY_SLICED_RESOLVER_INFO = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQueryResolverInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IQueryResolverInfo) {
                return (IQueryResolverInfo) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_QUERY_RESOLVER_INFO && code != TRANSACTION_QUERY_SLICED_RESOLVER_INFO) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Intent intent = (data.readInt() != 0) ? Intent.CREATOR.createFromParcel(data) : null;
            int userId = data.readInt();
            if (code == TRANSACTION_QUERY_RESOLVER_INFO) {
                List<ResolveInfo> result = queryResolverInfo(intent, userId);
                reply.writeNoException();
                reply.writeTypedList(result);
            } else {
                ParceledListSlice result = querySlicedResolverInfo(intent, userId);
                reply.writeNoException();
                reply.writeInt((result != null) ? 1 : 0);
                if (result != null) {
                    result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
            }
            return true;
        }

        /**
         * Proxy
         */
        private static class Proxy implements IQueryResolverInfo {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public List<ResolveInfo> queryResolverInfo(Intent intent, int userId) throws RemoteException {
                Parcel reply = call(TRANSACTION_QUERY_RESOLVER_INFO, intent, userId);
                try {
                    return reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ParceledListSlice querySlicedResolverInfo(Intent intent, int userId) throws RemoteException {
                Parcel reply = call(TRANSACTION_QUERY_SLICED_RESOLVER_INFO, intent, userId);
                try {
                    return (reply.readInt() != 0)
                            ? (ParceledListSlice) ParceledListSlice.CREATOR.createFromParcel(reply,
                                    ParceledListSlice.class.getClassLoader())
                            : null;
                } finally {
                    reply.recycle();
                }
            }

            // Sends the intent and user; the reply is returned past its exception header, for the caller to recycle.
            private Parcel call(int code, Intent intent, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((intent != null) ? 1 : 0);
                    if (intent != null) {
                        intent.writeToParcel(data, 0);
                    }
                    data.writeInt(userId);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
