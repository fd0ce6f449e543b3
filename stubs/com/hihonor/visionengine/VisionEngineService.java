/*
 * Stand-in for the vision engine app (com.hihonor.visionengine), whose AI engines are not rebuilt. Its service speaks
 * the SDK's binder protocol (see ServiceManager): open and cancel answer 0, close ends the client, and every request is
 * answered once through its callback with result code 0 and no findings (no labels, text, codes, objects, faces, scores
 * or images), because the stand-in recognises nothing; a version request gets the stand-in's own version. It reports
 * no abilities.
 */
package com.hihonor.visionengine;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;

public class VisionEngineService extends Service {
    private static final String VERSION = "1.0.0";

    private final Binder engine = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < ServiceManager.TRANSACTION_OPEN || code > ServiceManager.TRANSACTION_ABILITY) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(ServiceManager.DESCRIPTOR);
            Bundle request = data.readBundle(getClassLoader());
            IBinder callback = data.readStrongBinder();
            reply.writeNoException();
            if (code == ServiceManager.TRANSACTION_OPEN || code == ServiceManager.TRANSACTION_CANCEL) {
                reply.writeInt(0);
            } else if (code == ServiceManager.TRANSACTION_ABILITY) {
                reply.writeBundle(new Bundle());
            } else if (code == ServiceManager.TRANSACTION_PROCESS && callback != null) {
                answer(callback, request);
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return engine;
    }

    private static void answer(IBinder callback, Bundle request) throws RemoteException {
        Bundle result = new Bundle();
        result.putInt("resultCode", 0);
        if (request != null && request.getInt("chip_algorithm_detect_func", -1) == 0) {
            result.putString("posture_get_version", VERSION);
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(ServiceManager.CALLBACK_DESCRIPTOR);
            data.writeBundle(result);
            callback.transact(ServiceManager.CALLBACK_ON_RESULT, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
