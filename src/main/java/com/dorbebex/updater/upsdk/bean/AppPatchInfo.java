/*
 * Describes a patch by its path, size and source and target version codes. Only the size has
 * accessors. clone makes a field-by-field copy and, if cloning fails, logs an error and returns an
 * empty instance.
 */
package com.dorbebex.updater.upsdk.bean;

import com.dorbebex.updater.upsdk.util.AppLog;

public class AppPatchInfo implements Cloneable {
    private String patchPath;
    private long patchSize;
    private String sourceVersionCode;
    private String targetVersionCode;

    @Override
    public AppPatchInfo clone() {
        try {
            // Every field is a String or a long, so the shallow copy from super.clone shares
            // nothing mutable with the original.
            return (AppPatchInfo) super.clone();
        } catch (Throwable e) {
            AppLog.e(getClass().getSimpleName(), "clone error");
            return new AppPatchInfo();
        }
    }

    public void setPatchSize(long patchSize) {
        this.patchSize = patchSize;
    }

    public long getPatchSize() {
        return patchSize;
    }

    @Override
    public String toString() {
        return "AppPatchInfo{" + "patchPath='" + patchPath + '\'' + ", patchSize=" + patchSize + ", sourceVersionCode='"
                + sourceVersionCode + '\'' + ", targetVersionCode='" + targetVersionCode + '\'' + '}';
    }
}
