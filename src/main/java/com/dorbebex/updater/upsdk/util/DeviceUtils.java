/*
 * Gathers device and locale facts for requests: SDK level, OS release, model, language tag,
 * country codes and a region value. The country code falls back from the vendor setting to the SIM
 * country to the default locale, and the region is read from system info and kept in a static
 * cache.
 */
package com.dorbebex.updater.upsdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.framework.network.grs.GrsApp;

import java.util.Locale;

/**
 * 系统信息
 */
public abstract class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * Volatile so a region cached by one thread is seen by others; it is set only on the path
     * where no underscore split happens.
     */
    private static volatile String cachedRegion;

    /**
     * 获取系统SDK版本
     *
     * @return sdkInt
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * get country code
     *
     * @param applicationContext applicationContext
     * @return countryCode
     */
    public static String getCountryCode(Context applicationContext) {
        String res = SystemInfoUtils.getVendorCountryCode();
        AppLog.info(TAG, "getVendorCountryCode=" + res);
        if (TextUtils.isEmpty(res)) {
            res = getSimCountryIso2(applicationContext);
            AppLog.info(TAG, "getSimCountryIso=" + res);
        }
        if (TextUtils.isEmpty(res)) {
            res = getLocaleCountry();
            AppLog.info(TAG, "getLocaleCountryCode=" + res);
        }
        // Uppercasing with Locale.ENGLISH keeps the result independent of the device language,
        // e.g. "de" becomes "DE"; an empty or null result is returned unchanged.
        if (!TextUtils.isEmpty(res)) {
            res = res.toUpperCase(Locale.ENGLISH);
        }
        return res;
    }

    /**
     * 获取系统版本
     *
     * @return osVersion
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * getIssueCountry
     *
     * @param context context
     * @return IssueCountry
     */
    public static String getIssueCountryCode2(Context context) {
        return GrsApp.getInstance().getIssueCountryCode(context);
    }

    /**
     * 获取语言
     *
     * @return 语言+地区码
     */
    public static String getLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Returns an empty string if the telephony service is unavailable or throws, which lets
     * getCountryCode move on to the locale.
     */
    private static String getSimCountryIso2(Context applicationContext) {
        String res = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            res = telephonyManager.getSimCountryIso();
        } catch (Throwable e) {
            AppLog.info(TAG, "get country iso error", e);
        }
        return res;
    }

    /**
     * 获取设备型号
     *
     * @return model
     */
    public static String getModel() {
        return Build.MODEL;
    }

    private static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 获取region标识
     *
     * @return region信息
     */
    public static String getRegion() {
        if (!TextUtils.isEmpty(cachedRegion)) {
            return cachedRegion;
        }
        String ro = SystemInfoUtils.getRegionInfo();
        // For a value like "a_b" the second piece, "b", is returned without being cached, so it is
        // read again on each call.
        if (ro != null && ro.contains("_")) {
            String[] rr = ro.split("_");
            if (rr.length > 1) {
                return rr[1];
            }
        }
        cachedRegion = ro;
        return ro;
    }
}
