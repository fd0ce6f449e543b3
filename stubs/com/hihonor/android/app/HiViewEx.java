/*
 * Stand-in for the Honor OS framework's HiViewEx: the device event log (HiView). An event is written to the Android
 * log instead.
 */
package com.hihonor.android.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class HiViewEx {
    private static final String TAG = "HiViewEx";

    public static HiEvent byJson(int eventId, JSONObject json) {
        return new HiEvent(eventId, json);
    }

    public static void report(HiEvent event) {
        Log.i(TAG, "event " + event.mEventId + " from " + event.mPackageName + ": " + event.mJson);
    }

    /**
     * One event with its JSON payload.
     */
    public static class HiEvent {
        private final int mEventId;

        private final JSONObject mJson;

        private String mPackageName;

        HiEvent(int eventId, JSONObject json) {
            mEventId = eventId;
            mJson = json;
        }

        public HiEvent putAppInfo(Context context) {
            mPackageName = (context == null) ? null : context.getPackageName();
            return this;
        }
    }
}
