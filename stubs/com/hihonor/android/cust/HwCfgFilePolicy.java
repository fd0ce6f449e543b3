/*
 * Stand-in for the Honor OS framework's HwCfgFilePolicy: the cloud-pushed configuration. No configuration is pushed
 * here, so a value read answers the caller's default, a list read null and a file lookup finds no file.
 */
package com.hihonor.android.cust;

public class HwCfgFilePolicy {
    public static boolean getCloudCfgBoolValue(String path, String key, boolean defValue) {
        return defValue;
    }

    public static String getCloudCfgListValue(String path, String key) {
        return null;
    }

    public static String[] getDownloadCfgFile(String dir, String file) {
        return null;
    }
}
