/*
 * Holds one service entry's icon, name, id and package label strings, plus icon Drawables loaded
 * separately through the setters. The class is Serializable but both Drawables are transient, so a
 * deserialized copy has null Drawables until they are set again.
 */
package com.hihonor.hntransgate.ui.settings.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 基础数据类
 */
public class ServicesData implements Serializable {
    private String mServiceIcon;
    private String mAppIcon;
    private String mServiceName;
    private String mId;
    private String mPackageLabel;
    // 图标Drawable
    private transient Drawable mServiceIconDrawable;
    /**
     * Like the service icon Drawable above, this starts null and stays null until
     * setAppIconDrawable is called.
     */
    private transient Drawable mAppIconDrawable;

    public ServicesData(String serviceIcon, String appIcon, String serviceName, String id,
            String packageLabel) {
        mServiceIcon = serviceIcon;
        mAppIcon = appIcon;
        mServiceName = serviceName;
        mId = id;
        mPackageLabel = packageLabel;
    }

    /**
     * 获取应用图标，为空时返回空字符串
     */
    public String getAppIcon() {
        // Only the app icon gets a null-to-empty fallback; every other getter returns its field as
        // stored, which may be null.
        if (mAppIcon == null) {
            return "";
        }
        return mAppIcon;
    }

    public Drawable getAppIconDrawable() {
        return mAppIconDrawable;
    }

    public String getId() {
        return mId;
    }

    public String getPackageLabel() {
        return mPackageLabel;
    }

    public String getServiceIcon() {
        return mServiceIcon;
    }

    public Drawable getServiceIconDrawable() {
        return mServiceIconDrawable;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setAppIconDrawable(Drawable appIconDrawable) {
        mAppIconDrawable = appIconDrawable;
    }

    public void setServiceIconDrawable(Drawable serviceIconDrawable) {
        mServiceIconDrawable = serviceIconDrawable;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }
}
