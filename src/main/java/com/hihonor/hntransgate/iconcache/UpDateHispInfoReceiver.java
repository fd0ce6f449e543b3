/*
 * Handles a broadcast that lists changed intents and passes them to HispInfoManager for an update,
 * adding one extra favorites action on oversea versions.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;

public class UpDateHispInfoReceiver extends BroadcastReceiver {

    /**
     * Action string assembled from pieces in the static block below; it is appended to the change
     * list only on oversea versions.
     */
    private static final String FAVORITES_ADD;
    static {
        FAVORITES_ADD = new StringBuilder()
            .append("com")
            .append(".hihonor")
            .append(".intent")
            .append(".")
            .append("utilities")
            .append(".favorites")
            .append(".ADD")
            .toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> needUpdateIntent = null;
        if (intent == null) {
            Log.e("UpDateHispInfoReceiver", "intent is null");
            return;
        }
        Bundle bundle = intent.getBundleExtra("MSG_BUNDLE_TAG");
        // Without a bundle or a changes list, nothing is updated. The extra action is added only
        // to a list that already exists, so it is never sent on its own.
        if (bundle != null) {
            needUpdateIntent = bundle.getStringArrayList("changes");
            if (needUpdateIntent != null && CommonUtils.isOverseaVersion()) {
                needUpdateIntent.add(FAVORITES_ADD);
            }
        }
        if (needUpdateIntent != null) {
            Log.i("UpDateHispInfoReceiver", "UpDateHispInfoReceiver needUpdateIntent size is "
                    + needUpdateIntent.size());
            // Passes false as the first flag, where IntentNotifyService passes true; the other two
            // flags match.
            HispInfoManager.updateHispByIntentList(needUpdateIntent, context, false,  true, true);
        }
    }
}
