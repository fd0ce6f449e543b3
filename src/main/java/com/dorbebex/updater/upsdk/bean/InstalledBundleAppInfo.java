/*
 * Describes an installed app by package name, version code, path, identifier, a signature list and
 * a list of bundle entries. The nested BundleInfo holds one split's name, plugin package, path and
 * identifier. Both lists are raw types, so nothing restricts what they hold. getBundleList returns
 * the live list rather than a copy, so any change a caller makes shows in this object, and no
 * setter can replace it.
 */
package com.dorbebex.updater.upsdk.bean;

import java.util.ArrayList;
import java.util.List;

public class InstalledBundleAppInfo {

    /**
     * Starts empty and has no setter, so it is never null.
     */
    private List bundleList = new ArrayList<>();
    private String packageName = "";
    /**
     * Stays at -1 until setVersionCode runs. packageName starts as an empty string, while path and
     * identifier start as null.
     */
    private long versionCode = -1;
    private String path;
    private String identifier;
    /**
     * Starts empty, but setSignList can replace it with any list, including null.
     */
    private List signList = new ArrayList<>();

    public List getBundleList() {
        return bundleList;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignList(List signList) {
        this.signList = signList;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List getSignList() {
        return signList;
    }

    public long getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        // path and identifier print without quotes, unlike packageName.
        return "InstalledBundleAppInfo{" + "packageName='" + packageName + '\'' + ", versionCode=" + versionCode
                + ", path=" + path + ", identifier=" + identifier + ", signList=" + signList + ", bundleList="
                + bundleList + '}';
    }

    /**
     * splitName is fixed by the constructor; path and identifier are filled in later through their
     * setters.
     */
    public static class BundleInfo {
        private String splitName;
        private String pluginPackage;
        private String path;
        private String identifier;

        public BundleInfo(String splitName) {
            this.splitName = splitName;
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

        public String getPluginPackage() {
            return pluginPackage;
        }

        public String getSplitName() {
            return splitName;
        }

        @Override
        public String toString() {
            return "BundleInfo{" + "splitName='" + splitName + '\'' + ", pluginPackage=" + pluginPackage + ", path="
                    + path + ", identifier=" + identifier + '}';
        }
    }
}
