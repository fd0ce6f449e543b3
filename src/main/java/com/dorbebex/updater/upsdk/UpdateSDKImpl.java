/*
 * Checks whether a newer build of the running app is available and drives the update prompt for
 * it. checkUpdateFromAppMarket runs as a TaskExecutor task. It asks the app market's content
 * provider first and falls back to AppDetailRequest, then stores any found AppInfo in the static
 * cachedAppInfo and reports an AppResponseInfo through Callback. handleUpdateWithAppMarket later
 * feeds that cache into handleUpdate. handleUpdate throttles calls using lastShowTime and loading,
 * checks the context, the response and the version, and then either shows the dialog directly or
 * first asks the system updater provider whether a download is already running. All state is
 * static, so every caller shares it, and notifyInteractionEnd is what clears loading.
 */
package com.dorbebex.updater.upsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorbebex.updater.upsdk.api.AppResponseInfo;
import com.dorbebex.updater.upsdk.api.Callback;
import com.dorbebex.updater.upsdk.api.InteractionCallback;
import com.dorbebex.updater.upsdk.api.UpdateListener;
import com.dorbebex.updater.upsdk.bean.AppInfo;
import com.dorbebex.updater.upsdk.bean.AppInfoData;
import com.dorbebex.updater.upsdk.bean.AppPatchInfo;
import com.dorbebex.updater.upsdk.bean.AppSizeInfo;
import com.dorbebex.updater.upsdk.request.AppDetailRequest;
import com.dorbebex.updater.upsdk.util.AppLog;
import com.dorbebex.updater.upsdk.util.AppUtils;
import com.dorbebex.updater.upsdk.util.CommonUtils;
import com.dorbebex.updater.upsdk.util.DialogHelper;
import com.dorbebex.updater.upsdk.util.DownloadSizeUtils;
import com.dorbebex.updater.upsdk.util.JsonUtils;
import com.dorbebex.updater.upsdk.util.MainThreadUtils;
import com.dorbebex.updater.upsdk.util.NetworkUtils;
import com.dorbebex.updater.upsdk.util.TaskExecutor;
import com.dorbebex.updater.upsdk.util.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class UpdateSDKImpl {

    private static final String TAG = "UpdateSDKImpl";

    /**
     * 缓存应用商店查询到的应用信息
     */
    private static AppInfo cachedAppInfo;

    /**
     * 正在处理更新交互
     */
    public static volatile boolean loading = false;

    /**
     * SystemClock.elapsedRealtime() value of the last handleUpdate call that passed the throttle;
     * it starts at 0, so the first call always passes.
     */
    public static volatile long lastShowTime;

    /**
     * 最近一次接收到的系统更新状态
     */
    private static volatile int lastStatus = -1;

    /**
     * 系统更新正在更新的版本
     */
    private static volatile String updatingVersion;

    /**
     * Holds the last dialog from showUpdateDialog so the next call can dismiss it; being weak, it
     * does not keep the dialog or its context alive.
     */
    private static WeakReference<Dialog> dialogRef;


    /**
     * Calls the system updater provider's "queryAppUpdateStatus" method with this package name and
     * SDK version code; yields null when the provider cannot be acquired or anything throws, and
     * the client is always closed in finally.
     */
    private static Bundle queryAppUpdateStatus(Context context) {
        Bundle result = null;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse(context.getString(R.string.sys_updater_provider_uri_string));
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (null != client) {
                Bundle params = new Bundle();
                params.putString("packageName", context.getPackageName());
                params.putString("sdkVersion", String.valueOf(BuildConfig.versionCode));
                result = client.call("queryAppUpdateStatus", "", params);
            }
        } catch (Throwable tr) {
            AppLog.e(TAG, "queryAppUpdateStatus error " + tr);
        } finally {
            CommonUtils.closeQuietly(client);
        }
        return result;
    }

    /**
     * Same provider pattern as queryAppUpdateInfo against the market provider, passing the two
     * size query strings through unchanged; any failure is logged and returns null.
     */
    public static Bundle queryAppSize(Context context, String querySizeInfo, String querySizeInstalledInfo) {
        Bundle result = null;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse(context.getString(R.string.app_market_provider_uri_string));
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (null != client) {
                Bundle params = new Bundle();
                params.putString("packageName", context.getPackageName());
                params.putString("sdkVersion", String.valueOf(BuildConfig.versionCode));
                params.putString("sdkType", "inner");
                params.putString("querySizeInfo", querySizeInfo);
                params.putString("querySizeInstalledInfo", querySizeInstalledInfo);
                result = client.call("queryAppSize", "", params);
            }
        } catch (Throwable tr) {
            AppLog.e(TAG, "queryUpdateFromAppMarket error  " + tr + " " + tr.getMessage());
        } finally {
            CommonUtils.closeQuietly(client);
        }
        return result;
    }

    /**
     * Reports through callback with result codes: 2 for an invalid context, 10 when the market is
     * absent, 4 without network, otherwise the provider's or the server's outcome.
     */
    public static void checkUpdateFromAppMarket(final Context context, final Callback callback) {
        AppLog.i(TAG, "checkUpdateFromAppMarket " + BuildConfig.versionCode + ", inner");
        if (null == context || null == context.getApplicationContext()) {
            AppLog.w(TAG, "context is invalid");
            if (callback != null) {
                callback.onCall(new AppResponseInfo(2));
            }
            return;
        }
        // Every check after the context test, including each callback.onCall, happens inside the
        // submitted task rather than in the caller's frame.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Context app = context.getApplicationContext();
                if (!CommonUtils.isMarketInstalled(app)) {
                    AppLog.w(TAG, "app market is not installed");
                    if (callback != null) {
                        callback.onCall(new AppResponseInfo(10));
                    }
                    return;
                }

                if (!NetworkUtils.isNetworkAvailable(app)) {
                    AppLog.w(TAG, "network is not available");
                    if (callback != null) {
                        callback.onCall(new AppResponseInfo(4));
                    }
                    return;
                }

                // 应用市场支持查询更新信息时，优先通过其provider查询
                if (CommonUtils.isMarketSdkSupported(app)) {
                    AppLog.i(TAG, "queryUpdateFromAppMarket");
                    Bundle bundle = queryAppUpdateInfo(app);
                    if (bundle != null) {
                        // A missing "resultCode" key reads as -1, which is neither 0 nor 6, so it
                        // is treated as a failure from the provider.
                        int resultCode = bundle.getInt("resultCode", -1);
                        String resultMsg = bundle.getString("resultMessage");
                        String resultData = bundle.getString("resultData");
                        AppLog.i(TAG, "queryUpdateFromAppMarket, result code=" + resultCode + " message=" + resultMsg);
                        // Code 6 is the only value that falls through to the server request below;
                        // for example 0 parses and caches resultData, while 3 clears the cache and
                        // passes 3 and resultMsg to the callback.
                        if (resultCode != 6) {
                            if (resultCode == 0) {//有数据
                                // parseAppInfo never returns null, so notifyAppInfo here always
                                // reports code 0, even if the JSON was malformed and fields stayed
                                // unset.
                                AppInfo appInfo = parseAppInfo(resultData);
                                cachedAppInfo = appInfo;
                                notifyAppInfo(appInfo, callback, "queryUpdateFromAppMarket");
                            } else {//失败
                                cachedAppInfo = null;
                                if (callback != null) {
                                    callback.onCall(new AppResponseInfo(resultCode, resultMsg));
                                }
                            }
                            return;
                        }
                    } else {
                        AppLog.w(TAG, "query update from app market, bundle is null");
                    }
                }
                // Reached when the market SDK is unsupported, the provider bundle is null, or the
                // provider answered code 6.
                PackageInfo packageInfo = AppUtils.getPackageInfo2(app, app.getPackageName());
                long localVersionCode = AppUtils.parseLongSafe(AppUtils.getVersionCode(packageInfo));
                AppLog.i(TAG, "checkUpdateFromAppMarket, " + localVersionCode);
                AppInfoData appInfoData = AppDetailRequest.requestAppDetail(app, packageInfo);
                // isLatestVersion returns true for null or empty data, so the else branch can
                // safely read getData().get(0).
                if (isLatestVersion(appInfoData, localVersionCode)) {
                    cachedAppInfo = null;
                    // The cache is cleared so a later handleUpdateWithAppMarket cannot prompt with
                    // a stale version; the callback gets code 1, or 17 for a timeout.
                    notifyAppInfoData(appInfoData, callback, "checkUpdateFromAppMarket");
                } else {
                    AppInfo appInfo = appInfoData.getData().get(0);
                    cachedAppInfo = appInfo;
                    notifyAppInfo(appInfo, callback, "checkUpdateFromAppMarket");
                }
            }
        });

    }

    /**
     * Runs on the main thread, dismisses any previous dialog, writes downloadType into appInfo and
     * then shows the new dialog; a failure while showing ends the interaction with 3017.
     */
    public static void showUpdateDialog(final Context context, final AppInfo appInfo,
                                        final boolean isShowMsg, final int downloadType,
                                        final InteractionCallback interactionCallback,
                                        final UpdateListener listener) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismissing is best effort: errors are only logged so the new dialog is still
                    // attempted.
                    if (dialogRef != null && dialogRef.get() != null) {
                        if (dialogRef.get().isShowing()) {
                            AppLog.i(TAG, "dismiss last dialog");
                            dialogRef.get().dismiss();
                        }
                    }
                } catch (Throwable e) {
                    AppLog.w(TAG, "dismiss dialog catch error," + e);
                }

                try {
                    // This mutates the passed object; handleUpdate passes the result of
                    // appInfo.clone() rather than cachedAppInfo itself.
                    appInfo.setDownloadType(downloadType);
                    Dialog dialog = DialogHelper.showDialog(context, appInfo, isShowMsg, interactionCallback, listener);
                    dialogRef = new WeakReference<>(dialog);
                } catch (Throwable e) {
                    AppLog.e(TAG, "showRemind error", e);
                    String message = context.getApplicationContext().getString(R.string.update_get_info_fail);
                    showToast(context.getApplicationContext(), message, isShowMsg, interactionCallback);
                    notifyInteractionEnd(interactionCallback, 3017);
                }
            }
        });
    }

    /**
     * Convenience overload that uses download type 0.
     */
    public static void showUpdateDialog(final Context context, final AppInfo appInfo,
                                        final boolean isShowMsg,
                                        final InteractionCallback interactionCallback,
                                        final UpdateListener listener) {
        showUpdateDialog(context, appInfo, isShowMsg, 0, interactionCallback, listener);
    }

    /**
     * The callback always hears about the message, posted to the main thread, while a system toast
     * appears only when isShowMsg is true.
     */
    public static void showToast(final Context context, final String message,
                                 boolean isShowMsg, final InteractionCallback interactionCallback) {
        if (interactionCallback != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    interactionCallback.onToastShow(message);
                }
            });
        }
        if (isShowMsg) {
            ToastUtils.showToast(context, message);
        }
    }

    /**
     * Relies on cachedAppInfo from the last checkUpdateFromAppMarket; if that check found nothing,
     * handleUpdate ends with 3005 once the response code is 0.
     */
    public static void handleUpdateWithAppMarket(final Context context, boolean isShowMsg, AppResponseInfo responseInfo,
                                                 InteractionCallback interactionCallback) {
        AppLog.i(TAG, "handleUpdateWithAppMarket");
        handleUpdate(context, isShowMsg, responseInfo, cachedAppInfo, interactionCallback, null);
    }

    /**
     * Every early exit after the throttle goes through notifyInteractionEnd with a distinct code
     * in the 3001–3019 range, which also resets loading.
     */
    private static void handleUpdate(final Context context, final boolean isShowMsg,
                                     AppResponseInfo responseInfo,
                                     AppInfo appInfo,
                                     final InteractionCallback interactionCallback,
                                     final UpdateListener listener) {
        // Example: last accepted at 10,000 ms, call at 10,600 gives interval 600 < 1000 and is
        // rejected with 3018; at 13,000 while loading, 3000 < 5000 is rejected; at 15,500 it
        // passes even if loading.
        long interval = SystemClock.elapsedRealtime() - lastShowTime;
        // This local shadows the static field of the same name; it holds a snapshot taken once for
        // the throttle test.
        boolean loading = isLoading();
        AppLog.i(TAG, "interval=" + interval + ", loading=" + loading);
        if (interval < 1000L || (loading && interval < 5000L)) {
            // The throttled path neither updates lastShowTime nor clears loading, so it does not
            // extend or end an interaction that is already running.
            AppLog.i(TAG, "onInteractionEnd code=" + 3018);
            if (interactionCallback != null) {
                interactionCallback.onInteractionEnd(3018);
            }
            return;
        }

        // Stamped before any validation, so even a call that fails below counts toward the next
        // call's throttle window.
        lastShowTime = SystemClock.elapsedRealtime();
        setLoading(true);
        if (context == null || context.getApplicationContext() == null) {
            AppLog.e(TAG, "context is invalid");
            notifyInteractionEnd(interactionCallback, 3015);
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        // A finishing Activity cannot host the dialog (3001); a non-Activity context needs overlay
        // permission (3016).
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                AppLog.e(TAG, "activity is null or finishing");
                String message = applicationContext.getString(R.string.update_get_info_fail);
                showToast(applicationContext, message, isShowMsg, interactionCallback);
                notifyInteractionEnd(interactionCallback, 3001);
                return;
            }
        } else {
            // 非activity时需要悬浮窗权限才能弹框，无权限则结束本次交互
            if (!Settings.canDrawOverlays(context)) {
                AppLog.e(TAG, "no permission draw overlays");
                String message = applicationContext.getString(R.string.update_get_info_fail);
                showToast(applicationContext, message, isShowMsg, interactionCallback);
                notifyInteractionEnd(interactionCallback, 3016);
                return;
            }
        }


        // A null response ends with 3002.
        if (responseInfo == null) {
            AppLog.w(TAG, "responseInfo is invalid");
            String message = applicationContext.getString(R.string.update_get_info_fail);
            showToast(applicationContext, message, isShowMsg, interactionCallback);
            notifyInteractionEnd(interactionCallback, 3002);
            return;
        }

        // Maps the check result to an interaction code: 0 continues, 17 is a timeout (3019), 4 is
        // no network (3003), and any other code, such as 1 from notifyAppInfoData, is shown as "no
        // new version" (3004).
        switch (responseInfo.getResultCode()) {
            case 0:
                break;
            case 17:
                AppLog.w(TAG, "check update time out");
                String message1 = applicationContext.getString(R.string.update_get_info_fail);
                showToast(applicationContext, message1, isShowMsg, interactionCallback);
                notifyInteractionEnd(interactionCallback, 3019);
                return;
            case 4:
                AppLog.w(TAG, "network is not available");
                String message = applicationContext.getString(R.string.app_list_net_not_connect_des);
                showToast(applicationContext, message, isShowMsg, interactionCallback);
                notifyInteractionEnd(interactionCallback, 3003);
                return;
            default:
                String message3 = applicationContext.getString(R.string.update_no_new_version);
                showToast(applicationContext, message3, isShowMsg, interactionCallback);
                notifyInteractionEnd(interactionCallback, 3004);
                return;
        }

        // Also catches a cache that was never filled or whose parsed JSON lacked a package name.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPkgName())) {
            AppLog.w(TAG, "appInfo is invalid");
            String message2 = applicationContext.getString(R.string.update_no_new_version);
            showToast(applicationContext, message2, isShowMsg, interactionCallback);
            notifyInteractionEnd(interactionCallback, 3005);
            return;
        }

        PackageInfo packageInfo = AppUtils.getPackageInfo2(applicationContext, applicationContext.getPackageName());
        long localVersionCode = AppUtils.parseLongSafe(AppUtils.getVersionCode(packageInfo));
        long cacheVersionCode = AppUtils.parseLongSafe(appInfo.getVersionCode());
        // Example: installed version 120 and cached "120" gives 120 >= 120, so it ends with 3006;
        // cached "121" continues.
        if (localVersionCode >= cacheVersionCode) {
            AppLog.w(TAG, "currentVerCode=" + localVersionCode + " cacheVerCode=" + cacheVersionCode);
            String message2 = applicationContext.getString(R.string.update_no_new_version);
            showToast(applicationContext, message2, isShowMsg, interactionCallback);
            notifyInteractionEnd(interactionCallback, 3006);
            return;
        }

        // Entries parsed from the market provider are flagged in-market by parseAppInfo and go
        // straight to the dialog with the download type parsed from their patch or size info.
        final AppInfo copyApp = appInfo.clone();
        if (copyApp.isInAppMarket()) {
            final int downloadType = copyApp.getDownloadType();
            showUpdateDialog(context, copyApp, isShowMsg, downloadType, interactionCallback, listener);
            return;
        }

        // lastStatus and updatingVersion come only from setLastStatus and setUpdatingVersion; a
        // matching version in an updating state ends with 3014 without querying anything.
        if (isUpdatingStatus(lastStatus)
                && isUpdatingVersion(copyApp.getVersionCode())) {
            String message2 = applicationContext.getString(R.string.update_message_updating);
            showToast(applicationContext, message2, isShowMsg, interactionCallback);
            notifyInteractionEnd(interactionCallback, 3014);
            return;
        }

        // Without provider support the status query is skipped and the two-argument-style overload
        // shows the dialog with download type 0.
        if (!CommonUtils.isSupportVersion6(applicationContext)) {
            AppLog.i(TAG, "query app status not support");
            showUpdateDialog(context, copyApp, isShowMsg, interactionCallback, listener);
            return;
        }

        // The provider call runs in the background; the dialog itself is still posted to the main
        // thread by showUpdateDialog.
        TaskExecutor.executeBackground(new Runnable() {
            @Override
            public void run() {
                int downloadType = copyApp.getDownloadType();
                Bundle bundle = queryAppUpdateStatus(applicationContext);
                if (bundle != null) {
                    AppLog.i(TAG, "queryAppUpdateStatus result=" + bundle.getInt("resultCode", -1));
                    boolean sdkInitiatedUpdate = bundle.getBoolean("SDK_INITIATED_UPDATE", false);
                    int state = bundle.getInt("APP_UPDATE_STATUS", -1);
                    long updateVersion = bundle.getLong("APP_UPDATE_VERSION", -1L);
                    // In state 2012 the download type from copyApp is kept; in any other state the
                    // provider's value wins, with copyApp's as the default when the key is absent.
                    if (state != 2012) {
                        downloadType = bundle.getInt("APP_UPDATE_DOWNLOAD_TYPE", downloadType);
                    }

                    boolean supportMobileNet = bundle.getBoolean("supportMobileNet", false);
                    AppLog.i(TAG, "sdkInitiatedUpdate=" + sdkInitiatedUpdate + " state=" + state
                            + " updateVersion=" + updateVersion + " downloadType=" + downloadType
                            + " supportMobileNet=" + supportMobileNet);
                    // Versions are compared as strings, so a missing APP_UPDATE_VERSION becomes
                    // "-1" and never matches a real version code.
                    if (sdkInitiatedUpdate && isUpdatingStatus(state)
                            && String.valueOf(updateVersion).equals(copyApp.getVersionCode())) {
                        String message = applicationContext.getString(R.string.update_message_updating);
                        showToast(applicationContext, message, isShowMsg, interactionCallback);
                        notifyInteractionEnd(interactionCallback, 3014);
                        // The interaction is ended, which clears loading, before the updating
                        // dialog is requested.
                        DialogHelper.showUpdatingDialog(context, false, copyApp, supportMobileNet, interactionCallback, listener);
                        return;
                    }
                } else {
                    AppLog.w(TAG, "bundle is null");
                }
                // Reached when the bundle is null or no SDK-initiated update for this exact
                // version is in progress.
                showUpdateDialog(context, copyApp, isShowMsg, downloadType, interactionCallback, listener);
            }
        });
    }

    /**
     * Clears loading after the callback, which lets the next handleUpdate call skip the 5-second
     * loading window.
     */
    public static void notifyInteractionEnd(InteractionCallback interactionCallback, int code) {
        AppLog.i(TAG, "onInteractionEnd code=" + code);
        if (interactionCallback != null) {
            interactionCallback.onInteractionEnd(code);
        }
        setLoading(false);
    }

    /**
     * A null appInfo reports code 1; otherwise code 0 with versions, size from DownloadSizeUtils,
     * description, and forced set only when the field is exactly "Y".
     */
    private static void notifyAppInfo(AppInfo appInfo, Callback callback, String tag) {
        if (appInfo == null) {
            AppLog.e(TAG, tag + ", appInfo is null");
            if (callback != null) {
                callback.onCall(new AppResponseInfo(1, ""));
            }
            return;
        }

        AppLog.i(TAG, tag + ", find new version, " + appInfo.getVersionCode());
        AppResponseInfo responseInfo = new AppResponseInfo(0, "",
                appInfo.getVersionCode(), appInfo.getVersionName(),
                DownloadSizeUtils.getDownloadSize(appInfo),
                appInfo.getDesc(), "Y".equals(appInfo.getForced()));
        if (callback != null) {
            callback.onCall(responseInfo);
        }
    }

    /**
     * Copies size data into appInfo; because sizeInfo is created before the JSON parse, a
     * malformed openJson still applies AppSizeInfo's default values.
     */
    public static void parseAppSizeInfo(AppInfo appInfo, String openJson) {
        AppSizeInfo sizeInfo = null;
        try {
            sizeInfo = new AppSizeInfo();
            JSONObject jsonObject = new JSONObject(openJson);
            sizeInfo.setDiff(JsonUtils.getJsonBoolean(jsonObject, "isDiff"));
            sizeInfo.setFullSize(JsonUtils.getJsonLong(jsonObject, "fullSize"));
            sizeInfo.setDiffSize(JsonUtils.getJsonLong(jsonObject, "diffSize"));
        } catch (Throwable tr) {
            AppLog.w(TAG, "parse App Size Info error " + tr);
        }
        if (sizeInfo == null) {
            return;
        }

        appInfo.setApkSize(sizeInfo.getFullSize());
        // Example: {"isDiff":true,"fullSize":1226424320,"diffSize":560140000} sets apkSize
        // 1226424320, patch size 560140000 and download type 1; isDiff false sets type 0 and
        // removes any patch info.
        if (sizeInfo.isDiff()) {
            AppPatchInfo patchInfo = new AppPatchInfo();
            patchInfo.setPatchSize(sizeInfo.getDiffSize());
            appInfo.setDownloadType(1);
            appInfo.setPatchInfo(patchInfo);
        } else {
            appInfo.setDownloadType(0);
            appInfo.setPatchInfo(null);
        }
    }

    /**
     * Failures from the server request are reported as code 1, except that a -1 code whose message
     * contains the OkHttp-style "InterruptedIOException: timeout" text becomes 17, which
     * handleUpdate maps to 3019.
     */
    private static void notifyAppInfoData(AppInfoData appInfoData, Callback callback, String tag) {
        if (appInfoData == null) {
            AppLog.w(TAG, tag + ",respondInfo is null");
            if (callback != null) {
                callback.onCall(new AppResponseInfo(1, ""));
            }
            return;
        }

        int resultCode = 1;
        String resultMsg = tag + ", respondCode:" + appInfoData.getCode() + ", msg:" + appInfoData.getMessage();
        if (String.valueOf(-1).equals(appInfoData.getCode()) && resultMsg.contains("InterruptedIOException: timeout")) {
            resultCode = 17;
        }
        AppLog.i(TAG, tag + ", resultCode=" + resultCode + " " + resultMsg);
        if (callback != null) {
            callback.onCall(new AppResponseInfo(resultCode, resultMsg));
        }
    }

    public static void setLoading(boolean loading) {
        UpdateSDKImpl.loading = loading;
    }

    public static boolean isLoading() {
        return loading;
    }

    /**
     * Four status values count as an update in progress; every call logs the status it was given.
     */
    public static boolean isUpdatingStatus(int state) {
        AppLog.i(TAG, "current status=" + state);
        return 2009 == state
                || 2003 == state
                || 2004 == state
                || 2011 == state;
    }

    /**
     * The do/while(true) acts as a breakable block, and every break means "treat as latest". Only
     * a first entry with a larger parsed version returns false; for example local 120 with "121"
     * gives false, while "120", empty data or a null response give true.
     */
    private static boolean isLatestVersion(AppInfoData appInfoData, long localVersionCode) {
        do {
            if (appInfoData == null) {
                AppLog.i(TAG, "appInfoData is null");
                break;
            }
            if (appInfoData.getData() == null) {
                AppLog.i(TAG, "appInfoData data is null");
                break;
            }
            if (appInfoData.getData().isEmpty()) {
                AppLog.i(TAG, "appInfoData data is empty");
                break;
            }

            String versionCode = appInfoData.getData().get(0).getVersionCode();
            if (TextUtils.isEmpty(versionCode)) {
                AppLog.i(TAG, "appInfoData verCode is empty");
                break;
            }
            long newVersionCode = AppUtils.parseLongSafe(versionCode);
            if (localVersionCode < newVersionCode) {
                return false;
            } else {
                AppLog.i(TAG, "newVerCode=" + newVersionCode + " localVersion=" + localVersionCode);
                break;
            }
        } while (true);
        return true;
    }


    /**
     * False whenever no updating version has been set; otherwise it needs an exact string match.
     */
    public static boolean isUpdatingVersion(String versionCode) {
        return !TextUtils.isEmpty(updatingVersion) && updatingVersion.equals(versionCode);
    }

    /**
     * 检查更新
     *
     * @param context 接收的上下文
     * @return 应用市场返回的查询结果，查询失败时为null
     */
    private static Bundle queryAppUpdateInfo(Context context) {
        Bundle result = null;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse(context.getString(R.string.app_market_provider_uri_string));
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (null != client) {
                Bundle params = new Bundle();
                params.putString("packageName", context.getPackageName());
                params.putString("sdkVersion", String.valueOf(BuildConfig.versionCode));
                params.putString("sdkType", "inner");
                // The returned bundle carries resultCode, resultMessage and resultData, which
                // checkUpdateFromAppMarket reads.
                result = client.call("queryAppUpdateInfo", "", params);
            }
        } catch (Throwable tr) {
            AppLog.e(TAG, "queryUpdateFromAppMarket error  " + tr.toString());
        } finally {
            CommonUtils.closeQuietly(client);
        }
        return result;
    }

    /**
     * Always returns a non-null AppInfo; a parse failure leaves the fields set up to that point,
     * and setInAppMarket(true) only runs if parsing reaches that line.
     */
    private static AppInfo parseAppInfo(String json) {
        AppInfo appInfo = new AppInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            appInfo.setAppName(JsonUtils.getJsonString(jsonObject, "appName"));
            appInfo.setPkgName(JsonUtils.getJsonString(jsonObject, "pkgName"));
            appInfo.setVersionCode(JsonUtils.getJsonString(jsonObject, "versionCode"));
            appInfo.setVersionName(JsonUtils.getJsonString(jsonObject, "versionName"));
            appInfo.setIconAddr(JsonUtils.getJsonString(jsonObject, "iconAddr"));
            appInfo.setDesc(JsonUtils.getJsonString(jsonObject, "desc"));
            appInfo.setApkSize(JsonUtils.getJsonLong(jsonObject, "apkSize"));
            appInfo.setForced(JsonUtils.getJsonString(jsonObject, "forced"));
            appInfo.setPkgChannel(JsonUtils.getJsonString(jsonObject, "pkgChannel"));
            appInfo.setSubChannel(JsonUtils.getJsonString(jsonObject, "subChannel"));
            appInfo.setWarnForIcon(false);
            appInfo.setInAppMarket(true);
            // A patchInfo object sets download type 1; the sizeInfo block parsed after it can
            // overwrite apkSize, the download type and the patch info, so the order of these two
            // blocks matters.
            JSONObject obj = JsonUtils.getJsonObject(jsonObject, "patchInfo");
            if (obj != null) {
                AppPatchInfo patchInfo = new AppPatchInfo();
                appInfo.setPatchInfo(patchInfo);
                appInfo.setDownloadType(1);
                patchInfo.setPatchSize(JsonUtils.getJsonLong(obj, "patchSize"));
            }

            JSONObject object = JsonUtils.getJsonObject(jsonObject, "sizeInfo");
            if (object != null) {
                //{"isDiff":true,"fullSize":1226424320,"diffSize":560140000}
                String openJson = object.toString();
                parseAppSizeInfo(appInfo, openJson);
            }
        } catch (Throwable tr) {
            AppLog.e(TAG, "parseAppInfo error " + tr);
        }
        return appInfo;
    }

    /**
     * Written from outside this class and read by handleUpdate together with isUpdatingVersion;
     * the field is volatile so writes from another thread become visible here.
     */
    public static void setLastStatus(int lastStatus) {
        UpdateSDKImpl.lastStatus = lastStatus;
    }

    /**
     * Paired with setLastStatus; an empty or null value disables the updating-version check.
     */
    public static void setUpdatingVersion(String updatingVersion) {
        UpdateSDKImpl.updatingVersion = updatingVersion;
    }


}
