/*
 * Picks the byte count and display text for an update download: a nonzero download type with patch
 * info means a patch download, otherwise the full APK. Apps flagged as in the app market use
 * CommonUtils.formatSize, others formatFileSize with a context.
 */
package com.dorbebex.updater.upsdk.util;

import android.content.Context;

import com.dorbebex.updater.upsdk.bean.AppInfo;

/**
 * 下载大小获取工具类
 */
public abstract class DownloadSizeUtils {

    /**
     * 获取应用下载大小
     *
     * @param appInfo appInfo
     * @return 应用下载大小，单位为字节
     */
    public static long getDownloadSize(AppInfo appInfo) {
        if (appInfo == null) {
            return 0L;
        }
        // Null appInfo gives 0; a patch download reports the patch size instead of the APK size.
        if (appInfo.getDownloadType() != 0
                && appInfo.getPatchInfo() != null) {
            return appInfo.getPatchInfo().getPatchSize();
        }
        return appInfo.getApkSize();
    }

    /**
     * 获取大小的展示文本
     *
     * @param context context
     * @param appInfo appInfo
     * @return 待展示的文本
     */
    public static CharSequence getSizeText(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return "";
        }
        if (appInfo.getDownloadType() != 0
                && appInfo.getPatchInfo() != null) {
            String apkSize = appInfo.isInAppMarket() ?
                    CommonUtils.formatSize(appInfo.getApkSize()) :
                    CommonUtils.formatFileSize(context, appInfo.getApkSize());
            String patchSize = appInfo.isInAppMarket() ?
                    CommonUtils.formatSize(appInfo.getPatchInfo().getPatchSize()) :
                    CommonUtils.formatFileSize(context, appInfo.getPatchInfo().getPatchSize());
            // The patch size comes first and the full APK size second, separated by a space, and
            // the span is applied to the APK part.
            String sizeStr = patchSize + " " + apkSize;
            return SpanUtils.applySizeSpan(sizeStr, apkSize);
        }
        return appInfo.isInAppMarket() ? CommonUtils.formatSize(appInfo.getApkSize()) :
                CommonUtils.formatFileSize(context, appInfo.getApkSize());
    }

    /**
     * 是否是强制更新
     *
     * @param appInfo appInfo
     * @return 是否
     */
    public static boolean isForceUpdate(AppInfo appInfo) {
        // Only the exact string "Y" counts as forced; "y" or null do not.
        return "Y".equals(appInfo.getForced());
    }
}
