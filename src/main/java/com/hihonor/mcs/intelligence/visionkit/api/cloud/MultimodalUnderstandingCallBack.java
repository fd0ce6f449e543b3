package com.hihonor.mcs.intelligence.visionkit.api.cloud;

/**
 * Receives the JSON answers of an asynchronous understanding request and their codes (0 =
 * success).
 */
public interface MultimodalUnderstandingCallBack {
    void onResult(String response, int code);
}
