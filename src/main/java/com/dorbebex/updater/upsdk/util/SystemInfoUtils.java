/*
 * Returns device facts as strings, each read from one Build constant or one system property that
 * falls back to an empty default.
 */
package com.dorbebex.updater.upsdk.util;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Device facts for the detail request, read from build constants and system properties.
 */
public final class SystemInfoUtils {
    private SystemInfoUtils() {
    }

    public static String getVendorCountryCode() {
        // Empty when the property is unset.
        return SystemProperties.get("ro.product.locale.region", "");
    }

    /**
     * Reads the same region property as the vendor country code, so both methods return the same
     * value.
     */
    public static String getDeliveryCountry() {
        return getVendorCountryCode();
    }

    public static String getRegionInfo() {
        return SystemProperties.get("ro.product.locale", "");
    }

    public static String getMagicSysVersion() {
        return Build.DISPLAY;
    }

    public static String getSysVersionPhysical() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getTelecomOper() {
        return SystemProperties.get("gsm.sim.operator.numeric", "");
    }

    public static String getUserType() {
        return Build.TYPE;
    }
}
