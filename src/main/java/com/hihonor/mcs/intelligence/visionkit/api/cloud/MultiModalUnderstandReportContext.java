/*
 * Gives out the one fixed id under which multimodal understanding reports are written; the class
 * cannot be instantiated.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

/**
 * Ids of multimodal understanding reports.
 */
public final class MultiModalUnderstandReportContext {
    private static final String REPORT_ID = "multimodal_understand";

    private MultiModalUnderstandReportContext() {
    }

    public static String getReportId() {
        return REPORT_ID;
    }
}
