/*
 * Queries the app-market detail endpoint for one installed package and turns the JSON reply into
 * an AppInfoData. requestAppDetail gets the POST body from buildRequestBody, which also fills a
 * fresh InstalledBundleAppInfo describing the local install. That same object is handed to
 * parseAppInfo, which maps the reply's data object onto a single AppInfo and then passes both to
 * UpdateSDKImpl.queryAppSize through setAppSizeInfo. Network and I/O failures come back as an
 * AppInfoData with code -1 and the exception text rather than being thrown; parse failures return
 * the object with whatever fields were already set.
 */
package com.dorbebex.updater.upsdk.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.dorbebex.updater.upsdk.UpdateSDKImpl;
import com.dorbebex.updater.upsdk.bean.AppInfo;
import com.dorbebex.updater.upsdk.bean.AppInfoData;
import com.dorbebex.updater.upsdk.bean.AppPatchInfo;
import com.dorbebex.updater.upsdk.bean.InstalledBundleAppInfo;
import com.dorbebex.updater.upsdk.bean.InstalledBundleInfo;
import com.dorbebex.updater.upsdk.net.HttpClientFactory;
import com.dorbebex.updater.upsdk.net.NetLog;
import com.dorbebex.updater.upsdk.net.RequestHeaders;
import com.dorbebex.updater.upsdk.util.AppLog;
import com.dorbebex.updater.upsdk.util.AppUtils;
import com.dorbebex.updater.upsdk.util.DeviceUtils;
import com.dorbebex.updater.upsdk.util.JsonUtils;
import com.dorbebex.updater.upsdk.util.LanguageUtils;
import com.dorbebex.updater.upsdk.util.SystemInfoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static members; being abstract keeps it from being instantiated directly.
 */
public abstract class AppDetailRequest
{
    /**
     * Runs a blocking OkHttp execute(), so on Android it cannot run on the main thread. It returns
     * the parsed result when the body is non-empty; otherwise it returns code -1 with a message.
     */
    public static AppInfoData requestAppDetail(Context context, PackageInfo packageInfo)
    {
        String pkg = packageInfo.packageName;
        AppLog.info("AppMarketDetailRequest", "request app info " + pkg);
        String responseBody = null;
        try
        {
            // Created empty here and filled inside buildRequestBody, so the install details
            // gathered for the request reach the size query in parseAppInfo without reading the
            // package a second time.
            InstalledBundleAppInfo installedBundleAppInfo = new InstalledBundleAppInfo();

            String requestBody = buildRequestBody(context, pkg, packageInfo, installedBundleAppInfo);
            NetLog.log("requestBody:" + requestBody);
            MediaType mediaType = MediaType.parse("application/json");

            OkHttpClient client = HttpClientFactory.getClient();
            RequestBody body = RequestBody.create(requestBody, mediaType);

            Request.Builder builder
                    = new Request.Builder().url(HostProvider.getHost(context) + "/distapi/updatersdkapi/v1/detail/base/query").post(body);
            RequestHeaders.addHeaders(context, builder);
            // The HTTP status is only logged; a non-2xx reply that has a body still goes to
            // parseAppInfo, which takes errorCode from the body instead.
            Response response = client.newCall(builder.build()).execute();
            AppLog.info("AppMarketDetailRequest", "code=" + response.code());
            ResponseBody rb = response.body();
            if (rb != null)
            {
                responseBody = rb.string();
                NetLog.log("responseBody:" + responseBody);
                if (!TextUtils.isEmpty(responseBody))
                {
                    return parseAppInfo(context, responseBody, installedBundleAppInfo);
                }
            }
            else
            {
                AppLog.info("AppMarketDetailRequest", "response body is null");
            }

            // Reached both when the body is missing and when it is empty, so callers cannot tell
            // these two cases apart.
            AppLog.info("AppMarketDetailRequest", "response data is null");
            AppInfoData appInfoData = new AppInfoData();
            appInfoData.setCode(String.valueOf(-1));
            appInfoData.setMessage("response data is null");
            return appInfoData;

        }
        catch (Throwable throwable)
        {
            // Catching Throwable means runtime exceptions and Errors from header building, the
            // call or parsing also end up as code -1, with the exception's toString as the
            // message.
            AppLog.error("AppMarketDetailRequest", "execute error " + throwable);
            AppInfoData appInfoData = new AppInfoData();
            appInfoData.setCode(String.valueOf(-1));
            appInfoData.setMessage(throwable.toString());
            return appInfoData;
        }

    }

    /**
     * Always returns the object created at its top. An exception partway through keeps the code,
     * the message and any AppInfo fields already set. Because the AppInfo is added to the list
     * before its fields are filled, the list can hold a partly filled entry.
     */
    private static AppInfoData parseAppInfo(Context context,
            String responseBody,
            InstalledBundleAppInfo installedBundleAppInfo)
    {
        AppInfoData appInfoData = new AppInfoData();
        try
        {
            JSONObject jsonObject = new JSONObject(responseBody);
            String errorCode = JsonUtils.getString(jsonObject, "errorCode");
            appInfoData.setCode(errorCode);
            String errorMessage = JsonUtils.getString(jsonObject, "errorMessage");
            appInfoData.setMessage(errorMessage);
            // The list is attached before data is checked, so a reply without data yields an
            // empty, non-null list alongside the server's errorCode and errorMessage.
            List<AppInfo> appInfoList = new ArrayList();
            appInfoData.setData(appInfoList);

            JSONObject data = JsonUtils.getJsonObject(jsonObject, "data");
            if (data == null)
            {
                AppLog.warn("AppMarketDetailRequest", "data is null");
                return appInfoData;
            }

            AppInfo appInfo = new AppInfo();
            appInfoList.add(appInfo);
            appInfo.setAppName(JsonUtils.getString(data, "appName"));
            appInfo.setPkgName(JsonUtils.getString(data, "packageName"));
            appInfo.setVersionName(JsonUtils.getString(data, ""));
            appInfo.setIconAddr(JsonUtils.getString(data, "iconUrl"));
            appInfo.setDesc(JsonUtils.getString(data, ""));
            appInfo.setApkSize(JsonUtils.getLong(data, "fileSize"));
            appInfo.setPkgChannel(JsonUtils.getString(data, "pkgChannel"));
            appInfo.setSubChannel(JsonUtils.getString(data, "subChannel"));
            appInfo.setWarnForIcon(false);
            appInfo.setInAppMarket(true);

            // A diffApk object marks the update as a patch: the download type becomes 1 and the
            // patch size is read from it. apkSize above stays the full file size.
            JSONObject diffPatch = JsonUtils.getJsonObject(data, "diffApk");
            if (diffPatch != null)
            {
                AppPatchInfo patchInfo = new AppPatchInfo();
                appInfo.setPatchInfo(patchInfo);
                appInfo.setDownloadType(1);
                patchInfo.setPatchSize(JsonUtils.getLong(diffPatch, "fileSize"));
            }

            String forcedStr = JsonUtils.getString(data, "forced");
            AppLog.info("AppMarketDetailRequest", "forcedStr=" + forcedStr);
            boolean isForce = false;
            if ("".equalsIgnoreCase(forcedStr))
            {
                isForce = true;
            }

            // Defaults: without a packageStrategy, the install counts as in range and isForce
            // keeps the value derived from the forced field.
            boolean isCurrentInRange = true;
            long currentVersionCode = 0;
            JSONObject packageStrategy = JsonUtils.getJsonObject(data, "packageStrategy");
            if (packageStrategy != null)
            {
                // forceUpdate overrides the forced-field result only when the key is present.
                // Value 0 means forced; any other value means not forced, including the fallback 1
                // passed to getInt.
                if (packageStrategy.has("forceUpdate"))
                {
                    int forceUpdate = JsonUtils.getInt(packageStrategy, "forceUpdate", 1);
                    AppLog.info("AppMarketDetailRequest", "force flag=" + forceUpdate);
                    if (forceUpdate == 0)
                    {
                        isForce = true;
                    }
                    else
                    {
                        isForce = false;
                    }
                }

                //前置条件判断，即将升级的应用A，已安装版本的版本号，不在当前range内则不升级
                currentVersionCode = AppUtils.parseLongSafe(AppUtils.getVersionCode(
                        AppUtils.getPackageInfo2(context, context.getPackageName())));
                // The version code comes from the package the Context belongs to. For example,
                // version 150 against a single range 100..200 counts as in range.
                isCurrentInRange = isInRange(packageStrategy, currentVersionCode);
            }
            else
            {
                AppLog.info("AppMarketDetailRequest", "package strategy is null");
            }
            appInfo.setForced(isForce ? "" : "");

            // When out of range, the AppInfo is still returned, but its version code is left
            // unset.
            if (isCurrentInRange)
            {
                appInfo.setVersionCode(JsonUtils.getString(data, ""));
            }
            else
            {
                AppLog.info("AppMarketDetailRequest", "current version not in range, " + currentVersionCode);
            }

            // The whole data object is passed as text together with the local install description.
            // Any failure is caught inside setAppSizeInfo, so the fields set above are kept.
            setAppSizeInfo(context, appInfo, data.toString(), installedBundleAppInfo);
        }
        catch (Throwable throwable)
        {
            AppLog.error("AppMarketDetailRequest", "parse App Info error " + throwable);
        }
        return appInfoData;
    }

    /**
     * Reads version code, source-file SHA-256, source path, signatures and split/plugin bundles
     * once. It uses them both for the JSON body and to fill installedBundleAppInfo. The two try
     * blocks are independent: a JSON failure still lets the install object be filled, and the body
     * is returned with whatever keys were put before the failure.
     */
    private static String buildRequestBody(Context context,
            String pkgName,
            PackageInfo packageInfo,
            InstalledBundleAppInfo installedBundleAppInfo)
    {
        long versionCode = AppUtils.parseLongSafe(AppUtils.getVersionCode(packageInfo));
        String identify = String.valueOf(AppUtils.getSourceFileSha256(packageInfo));
        String path = AppUtils.getSourceDir(packageInfo);
        List<String> signList = AppUtils.getSignatures(context, pkgName);
        List<InstalledBundleInfo> bundleInfoList = AppUtils.getPluginInfoList(packageInfo);
        JSONObject requestBody = new JSONObject();
        try
        {
            requestBody.put("packageName", pkgName);
            requestBody.put("oldVercode", versionCode);
            requestBody.put("oldIdentifier", identify);

            // With no bundles, the bundleList key is left out entirely rather than sent as an
            // empty array.
            if (bundleInfoList != null && !bundleInfoList.isEmpty())
            {
                JSONArray bundleInfos = new JSONArray();
                for (InstalledBundleInfo item : bundleInfoList)
                {
                    JSONObject tmp = new JSONObject();
                    tmp.put("identifier", item.getIdentifier());
                    tmp.put("bundleType", item.getBundleType());
                    tmp.put("bundleValue", item.getBundleValue());
                    bundleInfos.put(tmp);
                }
                requestBody.put("bundleList", bundleInfos);
            }

            // Fields without the "third" prefix describe the fixed market package named in pName.
            // The "third" fields describe the package being queried, and thirdApkVer reuses the
            // versionCode computed above.
            JSONObject terminalInfo = new JSONObject();
            terminalInfo.put("", AppUtils.parseLongSafe(
                    AppUtils.getVersionCode(AppUtils.getPackageInfo2(context, "com.hihonor.appmarket"))));
            terminalInfo.put("apkVerName",
                    AppUtils.getVersionName(AppUtils.getPackageInfo2(context, "com.hihonor.appmarket")));
            terminalInfo.put("country", DeviceUtils.getCountryCode(context));
            terminalInfo.put("htype", DeviceUtils.getModel());
            terminalInfo.put("language", LanguageUtils.getLanguage());
            terminalInfo.put("languageTag", DeviceUtils.getLanguageTag());
            terminalInfo.put("magicVersion", DeviceUtils.getRegion());
            terminalInfo.put("magicSysVersion", SystemInfoUtils.getMagicSysVersion());
            terminalInfo.put("sysVersionPhysical", SystemInfoUtils.getSysVersionPhysical());
            terminalInfo.put("", DeviceUtils.getOsVersion());
            terminalInfo.put("pName", "com.hihonor.appmarket");
            terminalInfo.put("thirdApkVer", versionCode);
            terminalInfo.put("thirdApkVerName", AppUtils.getVersionName(AppUtils.getPackageInfo2(context, pkgName)));
            terminalInfo.put("thirdPkgName", pkgName);
            // The timestamp is taken when the body is built, so two requests for the same package
            // never send identical bodies.
            terminalInfo.put("timestamp", System.currentTimeMillis());

            terminalInfo.put("userType", SystemInfoUtils.getUserType());
            terminalInfo.put("telecomOper", SystemInfoUtils.getTelecomOper());
            terminalInfo.put("deliveryCountry", SystemInfoUtils.getDeliveryCountry());
            terminalInfo.put("androidApiVersion", DeviceUtils.getSdkInt());
            terminalInfo.put("requestSource", 9);
            // terminalInfo is attached last, so if any put above throws, the body is sent without
            // it while the earlier top-level keys remain.
            requestBody.put("terminalInfo", terminalInfo);
        }
        catch (Throwable throwable)
        {
            AppLog.warn("AppMarketDetailRequest", "create params error");
        }

        try
        {
            // Each BundleInfo is built from the bundle value and appended to the list from
            // getBundleList. A null list there would throw and be caught below, with the earlier
            // setters already applied.
            installedBundleAppInfo.setPackageName(pkgName);
            installedBundleAppInfo.setVersionCode(versionCode);
            installedBundleAppInfo.setIdentifier(identify);
            installedBundleAppInfo.setPath(path);
            installedBundleAppInfo.setSignList(signList);

            if (bundleInfoList != null && !bundleInfoList.isEmpty())
            {
                for (InstalledBundleInfo item : bundleInfoList)
                {
                    InstalledBundleAppInfo.BundleInfo tmp
                            = new InstalledBundleAppInfo.BundleInfo(item.getBundleValue());
                    tmp.setIdentifier(item.getIdentifier());
                    tmp.setPath(item.getPath());
                    installedBundleAppInfo.getBundleList().add(tmp);
                }
            }
        }
        catch (Throwable throwable)
        {
            AppLog.error("AppMarketDetailRequest", "set installedBundleAppInfo error " + throwable);
        }

        return requestBody.toString();
    }

    /**
     * Serializes the install description for queryAppSize and returns "{}" for null input or any
     * failure, so the size query always receives a JSON object string. A null sign list becomes an
     * empty array, and null bundle entries are skipped.
     */
    private static String installedInfoToJson(InstalledBundleAppInfo installedBundleAppInfo)
    {
        if (installedBundleAppInfo == null)
        {
            return "{}";
        }

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", installedBundleAppInfo.getPackageName());
            jsonObject.put("versionCode", installedBundleAppInfo.getVersionCode());
            jsonObject.put("path", installedBundleAppInfo.getPath());
            jsonObject.put("identifier", installedBundleAppInfo.getIdentifier());

            JSONArray signs = new JSONArray();
            List<String> signList = installedBundleAppInfo.getSignList();
            if (signList != null)
            {
                for (String s: signList)
                {
                    signs.put(s);
                }
            }
            jsonObject.put("signList", signs);

            JSONArray bundleInfos = new JSONArray();
            List<InstalledBundleAppInfo.BundleInfo> bundleList = installedBundleAppInfo.getBundleList();
            if (bundleList != null)
            {
                for (InstalledBundleAppInfo.BundleInfo item : bundleList)
                {
                    if (item == null)
                    {
                        continue;
                    }
                    JSONObject tmp = new JSONObject();
                    // A per-entry try keeps one bad entry from discarding the whole object; the
                    // partly filled tmp is still appended.
                    try
                    {
                        tmp.put("splitName", item.getSplitName());
                        tmp.put("pluginPackage", item.getPluginPackage());
                        tmp.put("path", item.getPath());
                        tmp.put("identifier", item.getIdentifier());
                    }
                    catch (Throwable throwable)
                    {
                        AppLog.warn("AppMarketDetailRequest", "convert bundleInfo to json error " + throwable);
                    }

                    bundleInfos.put(tmp);
                }
            }
            jsonObject.put("bundleList", bundleInfos);

            return jsonObject.toString();
        }
        catch (Throwable throwable)
        {
            AppLog.warn("AppMarketDetailRequest", "convert InstalledBundleAppInfo to json error " + throwable);
        }

        return "{}";
    }

    /**
     * resultCode and resultMessage are only logged. Any non-empty resultData goes to
     * parseAppSizeInfo regardless of the code, and parseAppSizeInfo updates appInfo. A null bundle
     * or empty data leaves appInfo unchanged.
     */
    private static void setAppSizeInfo(Context context,
                                       AppInfo appInfo,
                                       String appInfoDetail,
                                       InstalledBundleAppInfo installedBundleAppInfo)
    {
        try
        {
            BaseBundle bundle = UpdateSDKImpl.queryAppSize(context, appInfoDetail, installedInfoToJson(installedBundleAppInfo));
            if (bundle == null)
            {
                AppLog.info("AppMarketDetailRequest", "querySizeFromAppMarket return null");
                return;
            }

            int code = bundle.getInt("resultCode", -1);
            String message = bundle.getString("resultMessage");
            String resultData = bundle.getString("resultData");
            AppLog.info("AppMarketDetailRequest", "querySizeFromAppMarket, result code=" + code + " message=" + message);
            if (TextUtils.isEmpty(resultData))
            {
                AppLog.info("AppMarketDetailRequest", "querySizeFromAppMarket, data is null");
                return;
            }

            UpdateSDKImpl.parseAppSizeInfo(appInfo, resultData);
        }
        catch (Throwable throwable)
        {
            AppLog.error("AppMarketDetailRequest", "setAppSizeInfo error " + throwable);
        }
    }

    /**
     * 判断当前版本号是否在指定区间内, 目前仅检查了当前APP所在区间
     */
    private static boolean isInRange(JSONObject packageStrategy, long currentVersionCode)
    {
        // Missing or empty targetVersionInfos means no restriction. Otherwise the result is true
        // at the first entry with start <= version <= end (both bounds inclusive). Unreadable
        // entries and entries with a missing or negative bound (getLong falls back to -1) are
        // skipped. Example: with [{start:100,end:200},{start:300}], version 250 fails the first
        // entry, the second is skipped, and the result is false; version 200 returns true.
        JSONArray array = JsonUtils.getJsonArray(packageStrategy, "targetVersionInfos");
        if (array == null || array.length() == 0)
        {
            return true;
        }

        for (int index = 0; index < array.length(); index++)
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = array.getJSONObject(index);
            }
            catch (Throwable throwable)
            {
                AppLog.warn("AppMarketDetailRequest", "checkIsInRange, parse Info error " + throwable);
            }

            if (jsonObject == null)
            {
                continue;
            }

            long start = JsonUtils.getLong(jsonObject, "start", -1);
            long end = JsonUtils.getLong(jsonObject, "end", -1);
            if (start < 0 || end < 0)
            {
                continue;
            }

            // Both branches that fail simply move to the next entry, so the explicit continue
            // behaves the same as falling through.
            if (currentVersionCode >= start)
            {
                if (currentVersionCode <= end)
                {
                    return true;
                }
            }
            else
            {
                continue;
            }
        }

        return false;
    }
}
