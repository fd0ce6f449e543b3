package com.hihonor.hm.networkkit.report;

/**
 * Report info interface
 */
public interface IReportInfo {
}
