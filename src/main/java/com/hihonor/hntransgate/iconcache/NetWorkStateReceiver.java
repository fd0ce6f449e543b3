/*
 * On each network change, stops listening once Hisp info is in the database; otherwise it requests
 * the intent list again, so the fetch is retried on every later connectivity event until the data
 * is stored.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetWorkChangeReceiver", "NetWorkChangeReceiver");
        boolean hasHispInfo = HispInfoManager.isHispInfoInDb(context.getApplicationContext());
        if (hasHispInfo) {
            TransGateStateManager.unRegisterConnectivityFencer(context.getApplicationContext());
            Log.i("NetWorkChangeReceiver", "NetWorkChangeReceiver Hisp Info in DB");
            return;
        }
        HispInfoManager.getIntentList(context.getApplicationContext());
    }
}
