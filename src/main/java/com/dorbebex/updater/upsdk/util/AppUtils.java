/*
 * Reads facts about an installed package from PackageManager and turns them into plain values:
 * version name and code, the APK path, SHA-256 hex fingerprints of its signing certificates, and
 * SHA-256 file hashes of the base APK and each split. Callers usually fetch a PackageInfo once
 * through getPackageInfoWithFlags or getPackageInfo2 and pass it to the other helpers, which share
 * no state. Every public method catches failures, logs them and returns a fallback such as 0,
 * null, an empty string or an empty list instead of throwing.
 */
package com.dorbebex.updater.upsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.text.TextUtils;

import com.dorbebex.updater.upsdk.bean.InstalledBundleInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用工具类
 */
public abstract class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Returns 0 for null, empty or non-numeric input such as "12a", so a result of 0 cannot tell
     * bad input from a real "0".
     */
    public static long parseLongSafe(String longStr) {
        try {
            return Long.parseLong(longStr);
        } catch (Throwable e) {
            AppLog.debug(TAG, "parseLong error " + longStr);
        }
        return 0;
    }

    /**
     * Asks only for signing certificates, so fields that need other flags are not requested in the
     * returned PackageInfo.
     */
    public static PackageInfo getPackageInfo2(Context context, String pkgName) {
        return getPackageInfoWithFlags(context, pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
    }

    /**
     * Returns null when the package is not installed or the lookup throws, so callers must check
     * before using the result.
     */
    public static PackageInfo getPackageInfoWithFlags(Context context, String pkgName, int flags) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, flags);
        } catch (Throwable e) {
            AppLog.error(TAG, "getAppInfo error " + e);
        }
        return packageInfo;
    }

    /**
     * 计算签名
     *
     * @param sigBytes signatureByte
     * @return hex string
     */
    private static String sha256Hex(byte[] sigBytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");
            md.update(sigBytes);
            byte[] dig = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : dig) {
                // Masking turns the signed byte into 0..255, e.g. -1 becomes 255 and prints as
                // "ff"; values below 16 get a leading zero so each byte is always two hex digits,
                // e.g. 10 becomes "0a".
                int i = b & 0xff;
                if (i < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (Throwable e) {
            AppLog.debug(TAG, "getHexStr error, " + e);
        }
        // Returns an empty string if the digest cannot be computed, and the callers below still
        // add that value to their lists.
        return "";
    }

    /**
     * 获取应用签名的sha256指纹
     *
     * @param pi pi
     * @return 应用签名指纹字符串
     */
    private static List getSignatureSha256List(PackageInfo pi) {
        // Collects fingerprints in two independent passes, each in its own try, so a failure in
        // the SigningInfo pass does not stop the legacy signatures pass; duplicates are dropped
        // with contains, keeping first-seen order.
        List result = new ArrayList();
        if (pi == null) {
            AppLog.warn(TAG, "packageInfo is null");
            return result;
        }

        try {
            SigningInfo signingInfo = pi.signingInfo;
            if (signingInfo == null) {
                AppLog.warn(TAG, "signingInfo is null");
            } else {
                Signature[] sigArray;
                // With several signers the current APK signers are used; with one signer its
                // certificate history is used, which can hold more than one certificate.
                if (signingInfo.hasMultipleSigners()) {
                    sigArray = signingInfo.getApkContentsSigners();
                } else {
                    sigArray = signingInfo.getSigningCertificateHistory();
                }

                if (sigArray == null || sigArray.length <= 0) {
                    AppLog.warn(TAG, "signatures is empty");
                } else {
                    for (Signature sig : sigArray) {
                        String sha256 = sha256Hex(sig.toByteArray());
                        if (!result.contains(sha256)) {
                            result.add(sha256);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AppLog.warn(TAG, "get signatures error, " + e);
        }

        try {
            // Legacy field, filled when the PackageInfo was fetched with GET_SIGNATURES; if it is
            // null the method returns whatever the first pass found.
            Signature[] sigArray = pi.signatures;
            if (sigArray == null) {
                return result;
            }
            for (Signature sig : sigArray) {
                String sha256 = sha256Hex(sig.toByteArray());
                if (!result.contains(sha256)) {
                    result.add(sha256);
                }
            }
        } catch (Throwable e) {
            AppLog.debug(TAG, "get signatures error2, " + e);
        }
        return result;
    }

    /**
     * 获取版本名
     *
     * @param packageInfo packageInfo
     * @return 版本名
     */
    public static String getVersionName(PackageInfo packageInfo) {
        // Null input gives an empty string here, while getVersionCode gives null, so callers must
        // handle both forms.
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * 获取版本号
     *
     * @param packageInfo packageInfo
     * @return 版本号
     */
    public static String getVersionCode(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return null;
        }
        // The long code combines versionCodeMajor and versionCode, so a plain versionCode of 42
        // with no major part yields "42".
        long verCode = packageInfo.getLongVersionCode();
        return String.valueOf(verCode);
    }

    /**
     * 获取应用签名的sha256指纹
     *
     * @param context context
     * @param pkgName 包名
     * @return 签名list
     */
    public static List getSignatures(Context context, String pkgName) {
        // Tries the signing-certificates query first and falls back to the legacy GET_SIGNATURES
        // query only when the first yields no fingerprints, so the two results are never merged.
        List result = new ArrayList();
        try {
            PackageInfo pi = getPackageInfoWithFlags(context, pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (pi == null) {
                AppLog.info(TAG, "packageInfo is null");
                return result;
            }
            List signResult = getSignatureSha256List(pi);
            if (signResult != null && !signResult.isEmpty()) {
                result.addAll(signResult);
            }
        } catch (Throwable e) {
            AppLog.error(TAG, "getInfo error, " + e);
        }
        if (!result.isEmpty()) {
            return result;
        }
        AppLog.warn(TAG, "get sign fail");
        try {
            // Here pi may be null; getSignatureSha256List then returns an empty list, so the
            // method returns empty.
            PackageInfo pi = getPackageInfoWithFlags(context, pkgName, PackageManager.GET_SIGNATURES);
            List signResult = getSignatureSha256List(pi);
            if (signResult != null && !signResult.isEmpty()) {
                result.addAll(signResult);
            }
        } catch (Throwable e) {
            AppLog.info(TAG, "getInfo error api<28 ", e);
        }

        return result;
    }

    /**
     * 获取已安装apk文件路径
     *
     * @param packageInfo packageInfo
     * @return 安装的apk路径
     */
    public static String getSourceDir(PackageInfo packageInfo) {
        // Returns null when either object is missing or the read fails.
        try {
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                AppLog.debug(TAG, "getInstalledAppSourceFilepath packageInfo or applicationInfo is null");
                return null;
            }

            return packageInfo.applicationInfo.sourceDir;
        } catch (Exception e) {
            AppLog.error(TAG, "getInstalledAppSourceFilepath error " + e);
        }

        return null;
    }

    /**
     * 获取已安装的动态特性列表
     *
     * @param packageInfo packageInfo
     * @return 安装的动态特性列表
     */
    public static List getPluginInfoList(PackageInfo packageInfo) {
        // Split names and split source paths are paired by index, so the two arrays must have
        // equal length; a mismatch returns an empty list rather than pairing the wrong files.
        List bundleList = new ArrayList();
        try {
            if (packageInfo == null) {
                AppLog.debug(TAG, "getInstalledPluginInfo packageInfo is null");
                return bundleList;
            }
            String[] splitNames = packageInfo.splitNames;
            if (splitNames == null || splitNames.length == 0) {
                return bundleList;
            }
            AppLog.warn(TAG, "getInstalledPluginInfo splitNames.length=" + splitNames.length);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;

            if (applicationInfo == null) {
                AppLog.debug(TAG, "getInstalledPluginInfo  applicationInfo is null");
                return bundleList;
            }
            String[] splitSourceDirs = applicationInfo.splitSourceDirs;
            if (splitSourceDirs != null && splitSourceDirs.length != splitNames.length) {
                AppLog.debug(TAG, "getInstalledPluginInfo splitSourceDirs.length != splitNames.length");
                return bundleList;
            }
            // A split whose file hash comes back empty is skipped, so the list can be shorter than
            // splitNames; if hashing throws partway, the entries built so far are still returned.
            for (int i = 0; i < splitNames.length; i++) {
                String splitSourceDir = splitSourceDirs[i];
                String splitName = splitNames[i];
                String sha256 = FileUtils.getFileSha256(splitSourceDir);
                if (TextUtils.isEmpty(sha256)) {
                    AppLog.debug(TAG, "getInstalledPluginInfo, sha256 is empty," + splitName);
                    continue;
                }

                // Each entry is tagged as type FEATURE, with the split name as value, the file
                // hash as identifier and the split file path.
                InstalledBundleInfo bundleInfo = new InstalledBundleInfo();
                bundleInfo.setBundleType("FEATURE");
                bundleInfo.setBundleValue(splitName);
                bundleInfo.setIdentifier(sha256);
                bundleInfo.setPath(splitSourceDir);

                bundleList.add(bundleInfo);
            }
        } catch (Throwable e) {
            AppLog.error(TAG, "getInstalledPluginInfo error " + e);
        }
        return bundleList;
    }

    /**
     * Hashes the base APK at sourceDir; returns null for a missing PackageInfo, ApplicationInfo or
     * path, or on any error.
     */
    public static String getSourceFileSha256(PackageInfo packageInfo) {
        if (packageInfo == null) {
            AppLog.debug(TAG, "getInstalledSourceFileSha256 packageInfo is null");
            return null;
        }
        try {
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            if (applicationInfo == null) {
                AppLog.debug(TAG, "getInstalledSourceFileSha256 applicationInfo is null");
                return null;
            }
            String path = applicationInfo.sourceDir;
            if (TextUtils.isEmpty(path)) {
                AppLog.warn(TAG, "getInstalledAppSourceFileSha256: path is null");
                return null;
            }
            return FileUtils.getFileSha256(path);
        } catch (Throwable e) {
            AppLog.error(TAG, "getInstalledAppSourceFileSha256 error " + e);
        }
        return null;
    }
}
