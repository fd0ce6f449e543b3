/*
 * Turns RecordInfo events into one JSON array and sends it as a single ApiRequest through
 * ZalreDorManager, logging the result code. Each record becomes an object holding its event type,
 * its value, and its bundle serialized as a JSON string, with an eventTime added when it is
 * missing. reportEventsAsync runs this work on TaskExecutor.executor. The context field is only
 * read by isInitialized.
 */
package app.events;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.hihonor.hos_sdk_java.ipc.model.bean.RecordInfo;

import zalredor.ZalreDorManager;
import api.ApiRequest;
import api.ApiResult;
import tasks.TaskExecutor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventReporter {
    private static final String TAG = "InnerHosGlobal->";
    public static final EventReporter instance = new EventReporter();

    public Context context = null;

    /**
     * The list is read later on the executor thread, so changes the caller makes after this call
     * may be seen by the report.
     */
    public final void reportEventsAsync(final List<? extends RecordInfo> events) {
        TaskExecutor.executor.execute(new Runnable() {
            public final void run() {
                EventReporter.this.reportEvents(events);
            }
        });
    }

    private void reportEvents(List<? extends RecordInfo> events) {
        JSONArray jsonArray = new JSONArray();
        for (RecordInfo info : events) {
            try {
                Bundle currentBundle = info.getBundle();
                // A record without a bundle is skipped; the other records are still added to the
                // array and sent.
                if (currentBundle != null) {
                    // A missing eventTime is filled with the current epoch milliseconds as a
                    // string and written into the bundle that getBundle returned.
                    if (currentBundle.getString("eventTime") == null) {
                        currentBundle.putString("eventTime", String.valueOf(System.currentTimeMillis()));
                    }
                    String bundleJson = bundleToJson(currentBundle);
                    JSONObject json = new JSONObject();
                    json.put("mEventType", info.getEventType());
                    json.put("mValue", info.getValue());
                    // mBundle holds a JSON string rather than a nested object, so the receiver
                    // must parse it a second time.
                    json.put("mBundle", bundleJson);
                    jsonArray.put(json);
                } else {
                    Log.i(TAG, "currentBundle is null skip!");
                    continue;
                }
            } catch (JSONException e) {
                Log.e(TAG, "reportMultiEvents JSONException" + e);
            }
        }
        // An empty list, or one where every record was skipped, still sends the request with
        // params "[]".
        String params = jsonArray.toString();
        ApiRequest request = new ApiRequest(params);
        Log.i("AIDLCallImp", "->execute->start request:" + request);
        ApiResult result = ZalreDorManager.INSTANCE.call(request);
        Log.i("AIDLCallImp", "->execute->end response:" + result);
        // Only code 200 counts as success; any other code is just logged, with no retry and
        // nothing returned to the caller.
        if (result.code == 200) {
            Log.d(TAG, "startRecordEvent doCall, Success, resultCmdCode = " + result.code);
        } else {
            Log.i(TAG, "startRecordEvent doCall, Error, resultCmdCode = " + result.code);
        }
        Log.d(TAG, "reportMultiEvents, params==" + params);
    }

    public final Boolean isInitialized() {
        Log.i(TAG, "checkInit" + this.context);
        // The result is true only after context has been assigned from outside, because nothing in
        // this class sets it.
        return this.context != null;
    }

    // Nested bundles are serialized recursively into JSON strings.
    public final String bundleToJson(Bundle bundle) throws JSONException {
        Object obj;
        JSONObject bundleJson = new JSONObject();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) != null && (bundle.get(key) instanceof Bundle)) {
                obj = bundleToJson((Bundle) bundle.get(key));
            } else {
                obj = bundle.get(key);
            }
            // With org.json, putting a null value removes the key, so bundle entries whose value
            // is null are absent from the output.
            bundleJson.put(key, obj);
        }
        Log.i(TAG, "parseBundle..bundleJson.hashCode() == " + bundleJson.hashCode());
        return bundleJson.toString();
    }
}
