/*
 * Holds one app row of the drag app manager list. The package, display name and icon are fixed
 * when the row is built, and a drag-allowed flag can be flipped in place.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.graphics.drawable.Drawable;

/**
 * One launcher app of the drag app manager, and whether dragging from it is allowed.
 */
public class ChildAppItemInfo {
    private final String mPkg;

    private final String mAppName;

    private final Drawable mAppIcon;

    /**
     * This is the only mutable field, so a toggle changes the row through setDragChecked without
     * building a new item.
     */
    private boolean mIsDragChecked;

    public ChildAppItemInfo(String pkg, String appName, Drawable appIcon, boolean isDragChecked) {
        mPkg = pkg;
        mAppName = appName;
        mAppIcon = appIcon;
        mIsDragChecked = isDragChecked;
    }

    public String getPkg() {
        return mPkg;
    }

    public String getAppName() {
        return mAppName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public boolean getDragChecked() {
        return mIsDragChecked;
    }

    public void setDragChecked(boolean isDragChecked) {
        mIsDragChecked = isDragChecked;
    }
}
