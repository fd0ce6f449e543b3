package com.hihonor.hm.networkkit.listener;

import android.content.Context;
import android.os.SystemClock;

import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * The kit's own listener: logs how long each call took and how it ended.
 */
public class NetworkKitEvenListener extends EventListener {
    private static final String TAG = "NetworkKitEvenListener";

    private long callStartTime;

    @Override
    public void callStart(Call call) {
        callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void callEnd(Call call) {
        NKLogger.d(TAG, "callEnd " + call.request().url() + " cost=" + cost());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        NKLogger.d(TAG, "callFailed " + call.request().url() + " cost=" + cost() + " " + ioe);
    }

    private long cost() {
        return SystemClock.elapsedRealtime() - callStartTime;
    }

    /**
     * One listener per call, so the start time is never shared between calls.
     */
    public static class Factory implements EventListener.Factory {
        public Factory(Context context) {
        }

        @Override
        public EventListener create(Call call) {
            return new NetworkKitEvenListener();
        }
    }
}
