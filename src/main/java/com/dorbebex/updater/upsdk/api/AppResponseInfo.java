/*
 * Holds the result of an update query: a result code and message that every constructor sets, plus
 * optional version, size, description, forced flag, names and download addresses. Only the result
 * code, version code, version name and force flag have getters; the other fields can be read only
 * through toString.
 */
package com.dorbebex.updater.upsdk.api;

public class AppResponseInfo {

    /**
     * resultCode and message are final. The other fields keep Java defaults (null, 0, false) when
     * one of the shorter constructors is used.
     */
    private final int resultCode;

    private final String message;

    private String versionCode;

    private String versionName;

    private long apkSize;

    private String desc;

    private boolean force;

    private String appName;

    private String apkUrl;

    private String iconUrl;

    private int appInfoType;

    public AppResponseInfo(int resultCode) {
        // Passes an empty message, so message is not null through this constructor.
        this(resultCode, "");
    }

    public AppResponseInfo(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public AppResponseInfo(int resultCode, String message, String versionCode, String versionName, long apkSize,
                           String desc, boolean force) {
        // Sets appName, apkUrl and iconUrl to null and appInfoType to 0.
        this(resultCode, message, versionCode, versionName, apkSize, desc, force, null, null, null, 0);
    }

    public AppResponseInfo(int resultCode, String message, String versionCode, String versionName, long apkSize,
                           String desc, boolean force, String appName, String apkUrl, String iconUrl, int appInfoType) {
        this.resultCode = resultCode;
        this.message = message;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.desc = desc;
        this.force = force;
        this.appName = appName;
        this.apkUrl = apkUrl;
        this.iconUrl = iconUrl;
        this.appInfoType = appInfoType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForce() {
        return force;
    }

    @Override
    public String toString() {
        // Null fields print as text, for example versionCode='null'.
        return "AppResponseInfo{" + "resultCode=" + resultCode + ", message='" + message + '\''
                + ", versionCode='" + versionCode + '\'' + ", versionName='" + versionName + '\'' + ", apkSize="
                + apkSize + ", desc='" + desc + '\'' + ", force=" + force + ", appName='" + appName
                + '\'' + ", apkUrl='" + apkUrl + '\'' + ", iconUrl='" + iconUrl + '\'' + ", appInfoType="
                + appInfoType + '}';
    }
}
