/* Stand-in for the system UI's IScreenShotImage binder interface: the screenshot (and its background) that
 * the screenshot thumbnail passes to the app as the "bitmap_service" extra. The app is its client only. */
package com.hihonor.systemui;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client that fetches two bitmaps: asInterface gives null for a null binder, the local
 * object when one is attached, else a Proxy whose getters send transaction 1 (screenshot) or 2
 * (background) and read back a null-flagged bitmap.
 */
public interface IScreenShotImage extends IInterface {
    String DESCRIPTOR = "com.hihonor.systemui.IScreenShotImage";

    Bitmap getScreenShotBitmap() throws RemoteException;

    Bitmap getScreenShotBackground() throws RemoteException;

    abstract class Stub extends Binder implements IScreenShotImage {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IScreenShotImage asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IScreenShotImage))) {
                return ((IScreenShotImage) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IScreenShotImage {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bitmap getScreenShotBitmap() throws RemoteException {
                return getBitmap(1);
            }

            @Override
            public Bitmap getScreenShotBackground() throws RemoteException {
                return getBitmap(2);
            }

            private Bitmap getBitmap(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // A leading int tells a null bitmap (0) from one that follows.
                    return (0 != reply.readInt()) ? Bitmap.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
