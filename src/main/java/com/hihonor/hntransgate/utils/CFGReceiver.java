/*
 * Refreshes which services are marked as supported in the icon database when the
 * configuration-updated broadcast arrives. It reads the current service list from CommonUtils and
 * passes it to IconDbUtil, and it ignores other actions, a missing action and an empty list.
 */
package com.hihonor.hntransgate.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import java.util.List;

public class CFGReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.e("CFGReceiver", "onReceive action is null");
            return;
        }
        Log.i("CFGReceiver", action);
        if ("hihonor.android.hnouc.intent.action.CFG_UPDATED".equals(action)) {
            List<String> hispLocalIconInfoList = CommonUtils.getServiceList();
            if (hispLocalIconInfoList.isEmpty()) {
                return;
            }

            IconDbUtil.updateServiceIsSupportedValue(hispLocalIconInfoList, context);
        }
    }
}
