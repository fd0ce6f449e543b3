/* Stand-in for the Honor awareness client SDK's AwarenessClient, the app's door to the awareness system
 * service. No awareness engine runs here: the stand-in keeps every request it is given and the fences that
 * are registered, answers a snapshot request with an empty content bundle through the request's
 * SnapshotRspListener, and reports each request as accepted (code 10000) to its WorkingEventListener. */
package com.hihonor.awareness.client;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.hihonor.awareness.client.serviceInterface.AwarenessFence;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.awareness.client.serviceInterface.SnapshotResponse;
import com.hihonor.awareness.client.serviceInterface.WorkingEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AwarenessClient {
    private static final String TAG = "AwarenessClient";
    private static final int CODE_SUCCESS = 10000;
    private static AwarenessClient sInstance;

    private final List<AwarenessRequest> mRequests = new ArrayList<>();
    private final Map<String, AwarenessFence> mFences = new LinkedHashMap<>();

    public static synchronized AwarenessClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AwarenessClient();
        }
        return sInstance;
    }

    public boolean isAwarenessEnable() {
        return true;
    }

    public void dispatchRequest(AwarenessRequest request) {
        synchronized (this) {
            mRequests.add(request);
            if (request.getType() == AwarenessRequest.TYPE_ADD_FENCE) {
                mFences.put(request.getFenceKey(), request.getFence());
            } else if (request.getType() == AwarenessRequest.TYPE_RMV_FENCE) {
                mFences.remove(request.getFenceKey());
            }
        }
        try {
            if (request.getType() == AwarenessRequest.TYPE_GET_SNAPSHOT && request.getSnapshotListener() != null) {
                request.getSnapshotListener().onReceive(new SnapshotResponse(new Bundle()));
            }
            if (request.getWorkingEventListener() != null) {
                request.getWorkingEventListener().onResult(new WorkingEvent(CODE_SUCCESS));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "dispatchRequest callback failed: " + e.getMessage());
        }
    }

    /** Every request dispatched so far, oldest first. */
    public synchronized List<AwarenessRequest> getRequests() {
        return mRequests;
    }

    /** The fences registered now, by key. */
    public synchronized Map<String, AwarenessFence> getFences() {
        return mFences;
    }
}
