/*
 * Client side of a Binder interface to a remote service that manages which items support dragging
 * and reports drag capabilities. Stub.asInterface turns a raw IBinder into an implementation of
 * the interface. It returns the object itself when the service lives in the same process, and
 * otherwise wraps the binder in a Proxy. Each Proxy method follows the same steps: obtain two
 * Parcels, write the interface token and any arguments, make a synchronous transact with a fixed
 * code, check for a remote exception, read the result, and recycle both Parcels.
 */
package android.hncontentrecognizer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHnContentRecognizerManagerService extends IInterface{

    /**
     * The names are sent with writeStringList, so the elements are marshalled as strings, and a
     * nonzero reply int is reported as true.
     */
    boolean disableSupportDrag(List names) throws RemoteException;

    boolean enableSupportDrag(List names) throws RemoteException;

    List getDragBlackListFromSetting() throws RemoteException;

    int getDragCapabilities() throws RemoteException;

    List getDragPackageListFromXml() throws RemoteException;

    boolean isSupportGifDrag() throws RemoteException;


    abstract class Stub extends Binder implements IHnContentRecognizerManagerService {


        /**
         * A null binder yields null rather than a proxy, so callers must handle a null result.
         */
        public static IHnContentRecognizerManagerService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            // queryLocalInterface returns the in-process object registered under this descriptor,
            // which lets same-process calls skip parceling entirely.
            IInterface iInterface = obj.queryLocalInterface("android.hncontentrecognizer.IHnContentRecognizerManagerService");
            // A local object that does not implement this interface also falls back to a new
            // Proxy, and each call creates a fresh Proxy around the binder.
            return  iInterface != null && iInterface instanceof IHnContentRecognizerManagerService ?  (IHnContentRecognizerManagerService)iInterface : new Proxy(obj);
            }
        }

        private static class Proxy implements IHnContentRecognizerManagerService {
            private IBinder mRemote;
            Proxy(IBinder obj) {
                mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean disableSupportDrag(List names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    // The service reads and checks this descriptor token first, so it must be
                    // written before any argument and must match the descriptor used in
                    // asInterface.
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    _data.writeStringList(names);
                    // Code 16 must match the service's numbering for this method, and flags 0 make
                    // the call two-way, blocking until the reply arrives.
                    mRemote.transact(16, _data, _reply, 0);
                    // readException rethrows an exception written by the service, so it has to run
                    // before the result is read from the reply.
                    _reply.readException();
                    // Any nonzero int means true: 1 gives true and 0 gives false.
                    result = 0 != _reply.readInt();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws; the result has already been copied out.
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean enableSupportDrag(List names) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    _data.writeStringList(names);
                    // Enabling uses code 17, which is one above disabling, even though both
                    // methods write the same payload.
                    mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public List getDragBlackListFromSetting() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List result;
                try {
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    // createStringArrayList returns null when the service wrote a null list, so
                    // callers can receive null instead of an empty list.
                    result =  _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public int getDragCapabilities() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int  result;
                try {
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    // The codes do not follow declaration order (15, 16, 17, 18, 23, 24), so each
                    // one must be kept paired with its own method.
                    mRemote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    // The capability int is passed back unchanged, and no bits are interpreted
                    // here.
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public List getDragPackageListFromXml() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List result;
                try {
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public boolean isSupportGifDrag() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean result;
                try {
                    _data.writeInterfaceToken("android.hncontentrecognizer.IHnContentRecognizerManagerService");
                    mRemote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }
    }
}
