/* Stand-in for the brain app's BrainService (another app's service, bound by BrainClient): every
   trigger is answered at once with resultCode 1, "nothing decided", for the request's recommendId,
   so callers use their defaults. */
package com.hihonor.brain;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class BrainService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Binder binder = new Binder();
        binder.attachInterface(new IBrain() {
            @Override
            public void executeTrigger(Map map, IBrainCallback callback) {
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("resultCode", 1);
                    result.put("recommendId", map.get("recommendId"));
                    callback.onResult(result);
                }
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }, "com.hihonor.brain.IBrain");
        return binder;
    }
}
