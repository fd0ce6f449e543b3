/*
 * Accumulates, for one info extractor, the session, business name and context, plus two string
 * maps of cost times and results that grow until clearMap empties both. The maps are concurrent,
 * so entries can be added from several threads.
 */
package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What an info extractor gathers for its next report: session, caller, and the cost times and
 * results of the calls since the last report.
 */
public class InfoExtractReportContext {
    /**
     * Shared by every instance; the static getReportId returns this constant.
     */
    private static final String REPORT_ID = "info_extract";

    /**
     * Final and only emptied in place by clearMap, so a map reference handed out by getCostTimeMap
     * or getResultMap stays the live map after a clear.
     */
    private final Map<String, String> costTimeMap = new ConcurrentHashMap<>();

    private final Map<String, String> resultMap = new ConcurrentHashMap<>();

    private String sessionId;

    private String businessName;

    private Context mContext;

    public static String getReportId() {
        return REPORT_ID;
    }

    public Map<String, String> getCostTimeMap() {
        return costTimeMap;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }

    public void clearMap() {
        costTimeMap.clear();
        resultMap.clear();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context context) {
        mContext = context;
    }
}
