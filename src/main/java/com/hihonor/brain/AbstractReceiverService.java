/*
 * Base service that exposes an INotify binder to bound clients and hands every incoming notify and
 * request call to its own methods. Subclasses must implement onNotify and may override request,
 * whose default logs and returns an empty string.
 */
package com.hihonor.brain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

public abstract class AbstractReceiverService extends Service {
    private static final String TAG = "BrainReceiverService";

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind");
        // A new stub is created on each bind, and its calls arrive on binder threads rather than
        // the main thread.
        return new INotify.Stub() {
            @Override
            public void onNotify(Map map) {
                AbstractReceiverService.this.onNotify(map);
            }

            @Override
            public String request(String requestInfo) {
                return AbstractReceiverService.this.request(requestInfo);
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public abstract void onNotify(Map map);

    public String request(String requestInfo) {
        Logger.info(TAG, "request");
        return "";
    }
}
