package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import android.content.Context;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * One usage report of the info extractor (results and cost times as JSON). Reports are written to
 * the log; no report server is contacted.
 */
public class InfoExtractReport {
    private static final String TAG = "InfoExtractReport";

    private final String content;

    public InfoExtractReport(String businessName, String packageName, String sessionId, String type,
        String results, String costTimes) {
        content = "business=" + businessName + ", package=" + packageName + ", session=" + sessionId + ", type="
            + type + ", results=" + results + ", costTimes=" + costTimes;
    }

    public void reportToCloud(Context context, String reportId) {
        VisionLog.info(TAG, reportId + ": " + content);
    }
}
