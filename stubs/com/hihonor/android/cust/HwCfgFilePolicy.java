/*
 * Stand-in for the Honor OS framework's HwCfgFilePolicy: the cloud-pushed configuration. It holds the values pushed
 * with push (none by default): a value read answers the pushed value or else the caller's default, a list read the
 * pushed value or null, and a file lookup finds no file.
 */
package com.hihonor.android.cust;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HwCfgFilePolicy {
    private static final Map<String, String> sPushed = new ConcurrentHashMap<>();

    /**
     * Pushes one value under path and key, as the cloud does; null takes it back.
     */
    public static void push(String path, String key, String value) {
        if (value == null) {
            sPushed.remove(path + key);
        } else {
            sPushed.put(path + key, value);
        }
    }

    public static boolean getCloudCfgBoolValue(String path, String key, boolean defValue) {
        String value = sPushed.get(path + key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public static String getCloudCfgListValue(String path, String key) {
        return sPushed.get(path + key);
    }

    public static String[] getDownloadCfgFile(String dir, String file) {
        return null;
    }
}
