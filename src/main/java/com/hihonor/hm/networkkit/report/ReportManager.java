/*
 * Keeps one process-wide ReportManager, created lazily by getInstance, that collects IReportInfo
 * providers into a shared list in the order they are added.
 */
package com.hihonor.hm.networkkit.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Report manager
 */
public class ReportManager {
    private static volatile ReportManager reportManager;

    /**
     * Get instance
     *
     * @return ReportManager
     */
    public static ReportManager getInstance() {
        // Double-checked locking: the volatile field lets the second null check see an instance
        // built by another thread, so the synchronized block creates just one.
        if (reportManager == null) {
            synchronized (ReportManager.class) {
                if (reportManager == null) {
                    reportManager = new ReportManager();
                }
            }
        }
        return reportManager;
    }

    public List iReportInfoList = new ArrayList<>();

    /**
     * add ReportInfoProviders
     *
     * @param iReportInfo iReportInfo
     */
    public void addReportInfoProvider(IReportInfo iReportInfo) {
        iReportInfoList.add(iReportInfo);
    }
}
