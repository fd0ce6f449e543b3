package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.content.Context;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * One usage report of multimodal understanding. Reports are written to the log; no report server
 * is contacted.
 */
public class MultiModalUnderstandReport {
    private static final String TAG = "MultiModalUnderstandReport";

    private final String content;

    public MultiModalUnderstandReport(String businessName, String packageName, String requestId, String type,
        String resultCode, long costTime) {
        content = "business=" + businessName + ", package=" + packageName + ", request=" + requestId + ", type="
            + type + ", result=" + resultCode + ", cost=" + costTime;
    }

    public void reportToCloud(Context context, String reportId) {
        VisionLog.info(TAG, reportId + ": " + content);
    }
}
