/*
 * Stand-in for the VoiceKit NLU client (a language understanding service, not rebuilt): it connects, and information
 * extraction finds nothing, answering code 0 with an empty location list.
 */
package com.hihonor.voicekit.nlu;

import android.content.Context;

public class NluServiceClient {
    private boolean isConnected;

    public void init(Context context, InitListener listener) {
        isConnected = true;
        listener.onResult(0, "success");
    }

    public boolean hasConnected() {
        return isConnected;
    }

    public String extractInformation(String request) {
        return "{\"code\":0,\"data\":{\"location\":[]}}";
    }

    public void destroy() {
        isConnected = false;
    }

    public interface InitListener {
        void onResult(int code, String msg);
    }
}
