/*
 * Receives notifications carrying a JSON content payload, extracts the intentCodeList codes and
 * hands them to HispInfoManager to refresh its cached info.
 */
package com.hihonor.hntransgate.iconcache;

import com.hihonor.brain.AbstractReceiverService;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentNotifyService extends AbstractReceiverService {
    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onNotify
     *
     * @param data data
     */
    @Override
    public void onNotify(Map data) {
        // A missing content entry only logs. Otherwise an update is requested every time, even
        // when parsing fails, and the list then holds whatever codes were read before the error,
        // possibly none.
        Object contentObj = data.get("content");
        if (contentObj != null) {
            String contentJsonStr = contentObj.toString();
            List<String> intentList = new ArrayList<String>();
            try {
                JSONObject contentJson = new JSONObject(contentJsonStr);
                JSONArray array = contentJson.getJSONArray("intentCodeList");
                Log.i("IntentNotifyService", "onNotify contentJson arrayLength:" + array.length());
                // Set only after intentCodeList parses, so a payload missing that array leaves the
                // previous flag value unchanged.
                HispInfoManager.mHasBrainIntentVersion = contentJson.has("version");
                for (int i = 0; i < array.length(); i++) {
                    intentList.add(array.getString(i));
                }
            } catch (JSONException jsonException) {
                Log.e("IntentNotifyService", "onNotify contentJson format invalid");
            }
            HispInfoManager.updateHispByIntentList(intentList, getBaseContext(), true, true, true);
        } else {
            Log.i("IntentNotifyService", "onNotify content is empty");
        }
    }
}
