/*
 * Turns a UI-agent deep link into an awareness snapshot request and closes at once without showing
 * anything. onCreate calls handleDeeplink, which checks the intent's URI and has buildBundle copy
 * chosen query parameters into a Bundle. It then dispatches the request through AwarenessClient.
 * finish runs right after dispatch, so the result callbacks only log.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.awareness.client.serviceInterface.AwarenessSnapshot;
import com.hihonor.awareness.client.serviceInterface.SnapshotResponse;
import com.hihonor.awareness.client.serviceInterface.SnapshotRspListener;
import com.hihonor.awareness.client.serviceInterface.WorkingEvent;
import com.hihonor.awareness.client.serviceInterface.WorkingEventListener;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UIAgentActivity used to handle deep links for ui agent.
 *
 */
public class UIAgentActivity extends AppCompatActivity {
    /**
     * These constants are per-instance final fields; they serve as query parameter names, bundle
     * keys and fixed values.
     */
    private final String TAG = "UIAgentActivity";

    private final String AWARENESS_TYPE = "UiAgentSlotsSnapshot";

    private final String PARAM_UI_AGENT_INTENT = "UIAgentIntent";

    private final String MAGIC_PORTAL_EXECUTE = "MagicPortalExecuteUiAgent";

    private final String PARAM_ENTRY_APP = "entryApp";

    private final String PARAM_ADDITION_SLOTS = "additionSlots";

    private final String PARAM_APP_PKG = "appPkg";

    private final String PARAM_APP_VER_CODE = "appVerCode";

    private final String PARAM_SERVICE_ID = "serviceId";

    private final String PARAM_CONTENT = "content";

    private final String PARAM_SHOW_FLASH_LIGHT = "showFlashLight";

    private final String PARAM_OPERATE_MANUS_STYLE = "operateManusStyle";

    private final String PARAM_EXE_IN_EVD = "exeInEVD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish runs whether or not the link was handled, so the activity never stays on screen.
        handleDeeplink();
        finish();
    }

    private void handleDeeplink() {
        Intent intent = getIntent();
        if (intent == null || intent.getData() == null) {
            Log.i(TAG, "handleDeeplink, intent or data is null");
            return;
        }

        Uri data = intent.getData();
        // Only URIs accepted by CommonUtils.isUIAgentDeeplink go further; anything else is logged
        // and dropped.
        if (data == null || !CommonUtils.isUIAgentDeeplink(data.toString())) {
            Log.w(TAG, "handleDeeplink, uri error: " + data);
            return;
        }

        Bundle bundle = buildBundle(data);
        // The request and the client are built on the application context rather than on this
        // activity, which finishes right after dispatch.
        final Context context = getApplicationContext();
        Log.w(TAG, "handleDeeplink, applicationContext: " + context.toString());
        AwarenessSnapshot snapshot = AwarenessSnapshot.build("hnmagicportal_oper",
                AWARENESS_TYPE, bundle);
        AwarenessRequest request = AwarenessRequest.Builder.getSnapshot(snapshot,
                new SnapshotRspListener.Stub() {
                    @Override
                    public void onReceive(SnapshotResponse snapshotResponse) {
                        Log.i(TAG, "onEvent info= "
                                + (snapshotResponse == null ? null : snapshotResponse.toString()));
                    }
                }
        ).build(context);

        request.setWorkingEventListener(new WorkingEventListener.Stub() {
            @Override
            public void onResult(WorkingEvent workingEvent) {
                Log.i(TAG, "onResult: code == "
                        + (workingEvent == null ? null : workingEvent.getCode()));
            }
        });

        // dispatchRequest hands the request off; handleDeeplink returns without waiting for either
        // listener.
        AwarenessClient.getInstance(context).dispatchRequest(request);
    }

    private Bundle buildBundle(Uri data) {
        String appPkg = data.getQueryParameter(PARAM_APP_PKG);
        String serviceId = data.getQueryParameter(PARAM_SERVICE_ID);
        String content = data.getQueryParameter(PARAM_CONTENT);
        // Newlines in content become spaces so the slot holds a single line; for example
        // "hi\nthere" becomes "hi there".
        if (!TextUtils.isEmpty(content)) {
            content = content.replace('\n', ' ');
        }
        // A missing showFlashLight counts as true; "false" or "0" in any case gives false, and any
        // other value gives true.
        boolean showFlashLight = data.getBooleanQueryParameter(PARAM_SHOW_FLASH_LIGHT, true);
        String operateManusStyle = data.getQueryParameter(PARAM_OPERATE_MANUS_STYLE);
        String executeInEvd = data.getQueryParameter(PARAM_EXE_IN_EVD);

        // The version code is looked up for the package named in the link and stored as a string,
        // for example 1001 becomes "1001".
        String appVerCode = String.valueOf(CommonUtils.getVerCode(this, appPkg));

        JSONObject additionSlots = new JSONObject();
        // JSONObject.put with a null value removes the key, so parameters missing from the link
        // are left out of additionSlots rather than stored as null.
        try {
            additionSlots.put(PARAM_APP_PKG, appPkg);
            additionSlots.put(PARAM_APP_VER_CODE, appVerCode);
            additionSlots.put(PARAM_SERVICE_ID, serviceId);
            additionSlots.put(PARAM_CONTENT, content);
            additionSlots.put(PARAM_SHOW_FLASH_LIGHT, showFlashLight);
            additionSlots.put(PARAM_OPERATE_MANUS_STYLE, operateManusStyle);
            additionSlots.put(PARAM_EXE_IN_EVD, executeInEvd);
        } catch (JSONException e) {
            Log.e(TAG, "handleDeeplink: additionSlots convert exception...");
        }
        Bundle bundle = new Bundle();
        // The bundle carries three entries: the fixed intent name, the entry app package, and
        // additionSlots as a JSON string.
        bundle.putString(PARAM_UI_AGENT_INTENT, MAGIC_PORTAL_EXECUTE);
        bundle.putString(PARAM_ENTRY_APP, appPkg);
        bundle.putString(PARAM_ADDITION_SLOTS, additionSlots.toString());
        return bundle;
    }
}
