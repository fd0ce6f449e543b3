/*
 * Records whether a diff is used, along with the full and diff sizes, each with a getter and
 * setter. clone returns a field copy or, on failure, a blank instance after logging.
 */
package com.dorbebex.updater.upsdk.bean;

import com.dorbebex.updater.upsdk.util.AppLog;

public class AppSizeInfo implements Cloneable {
    private boolean diff;
    private long fullSize;
    private long diffSize;

    @Override
    public AppSizeInfo clone() {
        try {
            // Every field is a primitive, so this shallow copy is fully independent of the
            // original.
            return (AppSizeInfo) super.clone();
        } catch (Throwable e) {
            AppLog.e(getClass().getSimpleName(), "clone error");
            // The fallback has diff false and both sizes 0, which is indistinguishable from a new
            // object.
            return new AppSizeInfo();
        }
    }

    public void setDiffSize(long diffSize) {
        this.diffSize = diffSize;
    }

    public void setDiff(boolean diff) {
        this.diff = diff;
    }

    public long getDiffSize() {
        return diffSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }

    public long getFullSize() {
        return fullSize;
    }

    public boolean isDiff() {
        return diff;
    }

    @Override
    public String toString() {
        return "AppSizeInfo{" + "isDiff=" + diff + ", fullSize=" + fullSize + ", diffSize=" + diffSize + '}';
    }
}
