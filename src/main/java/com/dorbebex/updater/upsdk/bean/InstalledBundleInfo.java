/*
 * Four string fields, identifier, bundle type, bundle value and path, each null until its setter
 * runs. No value is checked or converted. toString quotes all four, so unset fields show as
 * 'null'.
 */
package com.dorbebex.updater.upsdk.bean;

/**
 * 已安装的app bundle 信息
 */
public class InstalledBundleInfo {

    private String identifier;
    private String bundleType;
    private String bundleValue;
    private String path;

    public String getBundleType() {
        return bundleType;
    }

    public void setBundleType(String bundleType) {
        this.bundleType = bundleType;
    }

    public String getBundleValue() {
        return bundleValue;
    }

    public void setBundleValue(String bundleValue) {
        this.bundleValue = bundleValue;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "InstalledBundleInfo{" + "identifier='" + identifier + '\'' + ", bundleType='" + bundleType + '\''
                + ", bundleValue='" + bundleValue + '\'' + ", path='" + path + '\'' + '}';
    }
}
