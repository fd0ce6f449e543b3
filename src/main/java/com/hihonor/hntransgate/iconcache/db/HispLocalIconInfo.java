/*
 * Plain data holder for one cached service icon entry: its service id, name, icon URL, language,
 * local icon path, package name, intent string, activity name and a supported flag, plus an
 * in-memory Drawable. The string fields and the flag mirror the columns of the icon tables that
 * IconDbUtil reads and writes, while the Drawable is never stored there. Setters do no checking,
 * so fields stay null or false until set.
 */
package com.hihonor.hntransgate.iconcache.db;

import android.graphics.drawable.Drawable;

public class HispLocalIconInfo {
    /**
     * Only held in memory: neither the database helper nor IconDbUtil reads or writes this field.
     */
    private Drawable mIconDrawable;

    private String mServiceId;

    private String mServiceName;

    private String mServiceIconUrl;

    private String mLanguage;

    /**
     * When read from the database, this path has an older package segment rewritten to the current
     * one.
     */
    private String mLocalPath;

    private String mPackageName;

    private String mIntent;

    private String mActivityName;

    /**
     * Stored as the text "true" or "false" and read back with Boolean.parseBoolean, so any other
     * stored text comes back as false.
     */
    private boolean mIsSupported;

    public HispLocalIconInfo() {
    }

    public Drawable getDrawable() {
        return mIconDrawable;
    }

    public void setDrawable(Drawable drawable) {
        this.mIconDrawable = drawable;
    }

    public void setServiceId(String serviceId) {
        this.mServiceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.mServiceName = serviceName;
    }

    public void setServiceIconUrl(String serviceIconUrl) {
        this.mServiceIconUrl = serviceIconUrl;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setIntent(String intent) {
        this.mIntent = intent;
    }

    public void setActivityName(String activityName) {
        this.mActivityName = activityName;
    }

    public void setSupported(boolean isSupported) {
        this.mIsSupported = isSupported;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getServiceIconUrl() {
        return mServiceIconUrl;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getIntent() {
        return mIntent;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public boolean isSupported() {
        return mIsSupported;
    }
}
