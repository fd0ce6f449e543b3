/*
 * Registers and removes awareness fences through the awareness client, logging only the result
 * code each request reports back. addFence puts the caller's fence id in a Bundle under "action",
 * builds a self-restoring fence from the keywords and action, and dispatches it. removeFence
 * dispatches a removal keyed by the keywords, so removing what addFence added needs the same
 * keywords.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessFence;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.awareness.client.serviceInterface.WorkingEvent;
import com.hihonor.awareness.client.serviceInterface.WorkingEventListener;

public abstract class FencerManager {

    public static void addFence(String fenceId, String keyWords, String action, Context context) {
        if (context == null) {
            return;
        }
        Log.i("FencerManager", "registerFence action: " + fenceId + "key: " + keyWords);

        Bundle bundle = new Bundle();
        bundle.putString("action", fenceId);
        AwarenessFence hotFence = AwarenessFence.build(keyWords, action, bundle, null, null);

        // The fence is registered together with the action string given here.
        AwarenessRequest awarenessRequest =
                AwarenessRequest.Builder.addSelfRestoreFence(hotFence,
                        "com.hihonor.hntransgate.action.fences.available").build(context);

        // When build returns null, nothing is dispatched and the caller is not told.
        if (awarenessRequest != null) {
            // The listener only logs, so the caller gets no success or failure signal.
            awarenessRequest.setWorkingEventListener(new WorkingEventListener.Stub() {
                @Override
                public void onResult(WorkingEvent event) {
                    if (event != null) {
                        Log.i("FencerManager", "addFence request onResult" + event.getCode());
                    }
                }
            });
            AwarenessClient client = AwarenessClient.getInstance(context);
            client.dispatchRequest(awarenessRequest);
        }
    }

    public static void removeFence(String keyWords, Context context) {
        Log.i("FencerManager", "unRegisterFence key: " + keyWords);
        AwarenessRequest awarenessRequest = AwarenessRequest.Builder.rmvFence(keyWords).build(context);

        if (awarenessRequest != null) {
            // Same log-only listener as in addFence.
            awarenessRequest.setWorkingEventListener(new WorkingEventListener.Stub() {
                @Override
                public void onResult(WorkingEvent event) {
                    if (event != null) {
                        Log.i("FencerManager", "removeFence request onResult" + event.getCode());
                    }
                }
            });
            AwarenessClient client = AwarenessClient.getInstance(context);
            client.dispatchRequest(awarenessRequest);
        }
    }

}
