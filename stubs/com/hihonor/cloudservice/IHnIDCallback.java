/* Stand-in for the HONOR ID app's IHnIDCallback binder interface (sign-in is not rebuilt): the callback the
 * app hands to ICloudAccount. Its Stub takes the login result (code 1) from the other process; the other
 * results are declared for the app's implementation only. */
package com.hihonor.cloudservice;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHnIDCallback extends IInterface {
    String DESCRIPTOR = "com.hihonor.cloudservice.IHnIDCallback";

    void loginResult(int resultCode, Bundle bundle) throws RemoteException;

    void qrCodeLoginResult(int resultCode, String countdown) throws RemoteException;

    void getQrContentResult(int resultCode, String qrcode) throws RemoteException;

    void logoutResult(int resultCode) throws RemoteException;

    void getRealNameStatusResult(int resultCode, String realNameStatusDetail) throws RemoteException;

    void getRealNameInfoResult(int resultCode, Bundle bundle) throws RemoteException;

    void hyperTerminalResult(int resultCode, Bundle bundle) throws RemoteException;

    void getIntentResult(int resultCode, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IHnIDCallback {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                Bundle bundle = data.readBundle(getClass().getClassLoader());
                this.loginResult(resultCode, bundle);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
