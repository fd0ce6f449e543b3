/*
 * Mutable record for one app's update entry: package, names, version, APK and icon addresses,
 * size, flags, channels and optional patch details. clone copies every field shallowly and then
 * swaps in a clone of the patch info, so the copy's patch can change without touching the
 * original. The forced and need-update flags are stored as strings, not booleans.
 */
package com.dorbebex.updater.upsdk.bean;

import com.dorbebex.updater.upsdk.util.AppLog;

public class AppInfo implements Cloneable {
    private String pkgName;
    private String appName;
    private String versionCode;
    private String versionName;
    private long apkSize;
    private String apkName;
    private String iconName;
    private String iconAddr;
    private String apkAddr;
    /**
     * Stored as a String and returned as written by getForced; nothing here parses it into a
     * boolean.
     */
    private String forced;
    private String needUpdate;
    private long updateTime;
    private String desc;
    private String ignoreVerCode;
    /**
     * contentType starts as apk and warnForIcon as true; every other field starts at its Java
     * default.
     */
    private String contentType = "apk";
    private boolean warnForIcon = true;
    private boolean inAppMarket;
    private int appSourceType;
    private int downloadType;
    private String appType;
    private String pkgChannel;
    private String subChannel;
    /**
     * The only field that clone copies deeply; a null value is allowed and stays null in the copy.
     */
    private AppPatchInfo patchInfo;

    @Override
    public AppInfo clone() {
        try {
            // super.clone copies every field, so strings share references and patchInfo still
            // points at the original's object until the lines below replace it.
            AppInfo info = (AppInfo) super.clone();
            if (patchInfo != null) {
                info.setPatchInfo(patchInfo.clone());
            }
            return info;
        } catch (Throwable e) {
            AppLog.e(getClass().getSimpleName(), "clone error");
            return new AppInfo();
        }
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setPatchInfo(AppPatchInfo patchInfo) {
        this.patchInfo = patchInfo;
    }

    public void setInAppMarket(boolean inAppMarket) {
        this.inAppMarket = inAppMarket;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setWarnForIcon(boolean warnForIcon) {
        this.warnForIcon = warnForIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getAppName() {
        return appName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public void setIconAddr(String iconAddr) {
        this.iconAddr = iconAddr;
    }

    public String getDesc() {
        return desc;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getForced() {
        return forced;
    }

    public String getIconAddr() {
        return iconAddr;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;

    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;

    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;

    }

    public AppPatchInfo getPatchInfo() {
        return patchInfo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;

    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;

    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        // patchInfo is not part of this text, so two instances with different patches can print
        // the same.
        return "AppInfo{" + "pkgName='" + pkgName + '\'' + ", appName='" + appName + '\'' + ", versionCode='"
                + versionCode + '\'' + ", versionName='" + versionName + '\'' + ", apkSize=" + apkSize + ", apkName='"
                + apkName + '\'' + ", iconName='" + iconName + '\'' + ", iconAddr='" + iconAddr + '\'' + ", apkAddr='"
                + apkAddr + '\'' + ", forced='" + forced + '\'' + ", needUpdate='" + needUpdate + '\'' + ", updateTime="
                + updateTime + ", desc='" + desc + '\'' + ", ignoreVerCode='" + ignoreVerCode + '\'' + ", contentType='"
                + contentType + '\'' + ", warnForIcon=" + warnForIcon + ", inAppMarket=" + inAppMarket
                + ", appSourceType=" + appSourceType + ", downloadType=" + downloadType + ", appType='" + appType
                + '\'' + ", pkgChannel='" + pkgChannel + '\'' + ", subChannel='" + subChannel + '\'' + '}';
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isInAppMarket() {
        return inAppMarket;
    }

    public boolean isWarnForIcon() {
        return warnForIcon;
    }
}
