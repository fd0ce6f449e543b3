/*
 * Turns an app-clip description attached to a dock item into an Android Intent for a target app,
 * or carries the service out directly, for example by copying a code to the clipboard or by
 * copying a shared file into a Pictures subfolder. Each public trigger reads the item's deep-link
 * info and validates the native activity or link with a check method. On success that check
 * records the target package on the logic center, and a version check may also flag the app as too
 * old. Most triggers then copy named slot values into the shared mKeyValue map through
 * checkAndCreateKeyValueMap and build the intent from that map. When the native-activity data is
 * missing or invalid, several triggers fall back to triggerByDeepLink, which tries the native,
 * quick-app, mini-program and web links in that order and builds VIEW intents through dealUrl.
 * Task flags usually combine NEW_TASK with CLEAR_TASK unless isSameApp finds that the target
 * package equals the logic center's current package.
 */
package com.hihonor.hntransgate.serviceload;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.zhiTokenVerify.AliPayCheckTokenManager;
import com.google.gson.Gson;
import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.MiniProgramLink;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppActivity;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppLink;
import com.hihonor.android.appclip.extraInfo.deeplink.QuickAppLink;
import com.hihonor.android.appclip.extraInfo.deeplink.WebLink;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenterByCircle;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.FileUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.TransGateConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the intents that trigger app services through native activities, deep links and other means.
 *
 */
public class ServiceLogicUtil {
    private static final Set WATCH_SERVICE_TRIGGERED_BY_DEEPLINK =  new HashSet<>(
            Arrays.asList("iqiyi", "vqq", "bilibili"));

    /**
     * Maps slot names to parameter value objects and is shared by every trigger.
     * checkAndCreateKeyValueMap clears and refills it, and builders such as triggerByDirectLink,
     * triggerSearchTradeService and triggerTaobaoByUrl read it back. Those builders therefore have
     * to run right after a successful check for the slots they need. Values keep their original
     * type, so readers call toString() or test instanceof.
     */
    private Map mKeyValue = new HashMap<String, String>();

    /**
     * Set to true only at the end of a successful copy in the private saveToMagicPortal, after the
     * success toast is posted; no code in this class sets it back to false.
     */
    protected boolean mIsImgSaved = false;

    /**
     * Receives side effects from the checks (triggered package name, low-version flag, toast
     * suppression) and supplies the current package name and the dock's shared URI list and
     * content type.
     */
    private AbstractLogicCenter mTransGateLogicCenter;

    /**
     * Keeps the given logic center for the object's whole lifetime; every check and trigger method
     * reports into it.
     */
    public ServiceLogicUtil(AbstractLogicCenter circleLogicCenter) {
        mTransGateLogicCenter = circleLogicCenter;
    }

    private Intent addedExtraInfo(Context context, Intent intent, String packageName,
                                  String serviceInfo, String shareType, String contentType, String slotNamePhoto) {
        if ("string".equals(contentType)) {
            intent.putExtra(Intent.EXTRA_TEXT, slotNamePhoto);
        } else {
            // A value shorter than two characters cannot hold both brackets, and substring(1,
            // length - 1) would throw on it, so the trigger ends with null instead.
            if (slotNamePhoto.length() < 2) {
                return null;
            }
            String slotPhotoWithoutBrackets = slotNamePhoto.substring(1, slotNamePhoto.length() - 1);
            ArrayList<Uri> uriList = new ArrayList<>();
            // The separator ", " is the one List.toString writes between items, so the list
            // rebuilt in triggerService splits back into the same entries.
            List<String> stringUri = Arrays.asList(slotPhotoWithoutBrackets.split(", "));
            for (String str : stringUri) {
                Uri uri = Uri.parse(str);
                try {
                    // A single failed grant rejects the whole payload, so the target never
                    // receives a partly granted URI list.
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    Log.e("ServiceLogicUtil", "SecurityException: " + packageName);
                    return null;
                }
                uriList.add(uri);
            }
            if (uriList.isEmpty()) {
                return null;
            }
            // Two service actions take the whole list under their own extra keys. Other services
            // get the standard EXTRA_STREAM: the first Uri for ACTION_SEND, or the full list for
            // ACTION_SEND_MULTIPLE. Any other share type attaches no stream extra at all.
            if (serviceInfo.equals("com.hihonor.intent.system_builtin.system_tools.Parallel_Space")) {
                intent.putParcelableArrayListExtra("intelligent_flow_data", uriList);
            } else if (serviceInfo.equals("com.hihonor.intent.utilities.office_software.PRINT")) {
                intent.putParcelableArrayListExtra("choose_uri", uriList);
            } else {
                if (shareType.equals(Intent.ACTION_SEND)) {
                    intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
                } else if (shareType.equals(Intent.ACTION_SEND_MULTIPLE)) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                }
            }

            Log.i("ServiceLogicUtil", "uriList number: " + uriList.size());
        }
        Log.i("ServiceLogicUtil", "trigger share service: " + serviceInfo + ", packageName: " + packageName
                + ", shareType: " + shareType + ", contentType: " + contentType);
        return intent;
    }

    /**
     * Rebuilds mKeyValue with only the parameters whose names are listed in slotValueList, and
     * returns false as soon as a slot marked true has no non-null value. Example: slots {token:
     * true} with parameters [(token, "abc"), (x, 1)] leave {token: "abc"} and return true; without
     * a token parameter it logs and returns false. Because the map is cleared first, an earlier
     * call's values are lost. A failure can leave the map partly filled. If a name occurs twice,
     * the later parameter's value wins.
     */
    private boolean checkAndCreateKeyValueMap(List<ParameterInfo> parameterList, Map<String, Boolean> slotValueList) {
        mKeyValue.clear();
        for (Map.Entry<String, Boolean> entry : slotValueList.entrySet()) {
            for (ParameterInfo parameterInfo : parameterList) {
                // Requires a non-null name on every non-null parameter, which checkParameterList
                // guarantees in the callers that run it first.
                if (parameterInfo != null && parameterInfo.name.equals(entry.getKey())) {
                    mKeyValue.put(entry.getKey(), parameterInfo.value);
                }
            }
            // A slot marked false is optional: it is copied when present and skipped otherwise, as
            // for slot_direct_link in triggerTextShoppingService.
            if ((entry.getValue()) && mKeyValue.get(entry.getKey()) == null) {
                Log.e("ServiceLogicUtil", "error value slot: " + entry.getKey());
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the item has app-clip info, base info and a non-null cpCode.
     * triggerTakeOutService uses a false result to skip its per-provider switch and build the
     * plain link through dealUrl.
     */
    private boolean checkCpCode(DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo() != null && dockItemInfo.getAppClipInfo().baseInfo != null) {
            if (dockItemInfo.getAppClipInfo().baseInfo.cpCode != null) {
                return true;
            }
            Log.e("ServiceLogicUtil", "cpCode is null");
        } else {
            Log.e("ServiceLogicUtil", "appClipInfo is null or baseInfo is null");
        }
        return false;
    }

    /**
     * Checks the mini-program link's required fields and its installed version. On success it
     * records the package as the triggered one, which isSameApp later compares with the current
     * package.
     */
    private boolean checkMinProgramLink(Context context, MiniProgramLink minProgramLinkInfo) {
        if (minProgramLinkInfo.parameters == null
                || minProgramLinkInfo.appName == null
                || minProgramLinkInfo.pkgName == null
                || !checkMinVersion(context, minProgramLinkInfo.pkgName, minProgramLinkInfo.minVersion)) {
            Log.w("ServiceLogicUtil", "MinProgramLinkInfo is error");
            return false;
        }
        mTransGateLogicCenter.setTriggerServicePkgName(minProgramLinkInfo.pkgName);
        return true;
    }

    /**
     * Accepts the installed package when its long version code is at least expectVersion. For
     * example, expectVersion 100 passes with an installed 120 and fails with 90; a failure also
     * raises the low-version flag on the logic center. A package that is not installed throws
     * NameNotFoundException and returns false without setting that flag, so the flag only tells
     * "too old" apart from "missing".
     */
    private boolean checkMinVersion(Context context, String packageName, long expectVersion) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 16384);
            if (pi != null) {
                // The package name is compared as well as the version, so PackageInfo that reports
                // another package is treated like an old version.
                if (packageName.equals(pi.packageName) && pi.getLongVersionCode() >= expectVersion) {
                    return true;
                }
                mTransGateLogicCenter.setIsLowVersion(true);
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ServiceLogicUtil", "NameNotFoundException");
            return false;
        }
    }

    /**
     * Requires the activity name, app name, a non-empty parameter list and the package name before
     * the version check. Because of the short-circuit order, checkMinVersion, which queries
     * PackageManager and may set the low-version flag, runs only when every field is present. The
     * parameter entries themselves are not inspected here.
     */
    private boolean checkNativeApp(Context context, NativeAppActivity nativeAppActivityInfo) {
        if (nativeAppActivityInfo.activityName == null
                || nativeAppActivityInfo.appName == null
                || nativeAppActivityInfo.parameterList == null
                || nativeAppActivityInfo.parameterList.isEmpty()
                || nativeAppActivityInfo.pkgName == null
                || !checkMinVersion(context, nativeAppActivityInfo.pkgName, nativeAppActivityInfo.minVersion)) {
            Log.w("ServiceLogicUtil", "NativeApp is error");
            return false;
        }
        mTransGateLogicCenter.setTriggerServicePkgName(nativeAppActivityInfo.pkgName);
        return true;
    }

    /**
     * Adds entry-level validation on top of checkNativeApp. Because checkNativeApp runs first, the
     * triggered package is already recorded on the logic center even when the entry check then
     * fails.
     */
    private boolean checkNativeAppActivityInfo(Context context, NativeAppActivity nativeAppActivityInfo) {
        if (!checkNativeApp(context, nativeAppActivityInfo)
                || !checkParameterList(nativeAppActivityInfo.parameterList)) {
            Log.w("ServiceLogicUtil", "NativeAppActivityInfo is error");
            return false;
        }
        return true;
    }

    /**
     * Field and version checks for a native app link. The entries are not inspected, so builders
     * that read them, such as triggerElemeService, triggerYouKuService and the encoding branch of
     * triggerTakeOutService, check them again.
     */
    private boolean checkNativeDeepLink(Context context, NativeAppLink nativeAppLinkInfo) {
        if (nativeAppLinkInfo.parameterList == null || nativeAppLinkInfo.parameterList.isEmpty()
                || nativeAppLinkInfo.url == null
                || nativeAppLinkInfo.pkgName == null
                || !checkMinVersion(context, nativeAppLinkInfo.pkgName, nativeAppLinkInfo.minVersion)) {
            Log.w("ServiceLogicUtil", "NativeDeepLinkInfo is error");
            return false;
        }
        mTransGateLogicCenter.setTriggerServicePkgName(nativeAppLinkInfo.pkgName);
        return true;
    }

    /**
     * Returns false at the first null entry, null name or null value. An empty list passes, and a
     * null list would throw, so callers test for null or empty before calling it.
     */
    private boolean checkParameterList(List<ParameterInfo> list) {
        for (ParameterInfo parameterInfo : list) {
            if (parameterInfo == null) {
                Log.w("ServiceLogicUtil", "parameterInfo is null");
                return false;
            } else if (parameterInfo.name == null) {
                Log.w("ServiceLogicUtil", "parameterInfo name is null");
                return false;
            } else if (parameterInfo.value == null) {
                Log.w("ServiceLogicUtil", "ParameterList is error");
                return false;
            } else {
                continue;
            }
        }
        return true;
    }

    /**
     * The quick engine platform check comes before the package version check, so when the engine
     * is too old checkMinVersion never runs and the low-version flag is left as it was.
     */
    private boolean checkQuickApp(Context context, QuickAppLink quickAppLinkInfo) {
        if (quickAppLinkInfo.parameterList == null || quickAppLinkInfo.parameterList.isEmpty()
                || quickAppLinkInfo.url == null
                || quickAppLinkInfo.pkgName == null
                || !checkQuickEnginePlatformVersion(context, quickAppLinkInfo.minPlatformVersion)
                || !checkMinVersion(context, quickAppLinkInfo.pkgName, quickAppLinkInfo.minVersion)) {
            Log.w("ServiceLogicUtil", "QuickAppInfo is error");
            return false;
        }
        mTransGateLogicCenter.setTriggerServicePkgName(quickAppLinkInfo.pkgName);
        return true;
    }

    /**
     * Uses the default both when the engine package is missing (the exception is caught) and when
     * its metadata lacks the key. So an expected 5000 passes even without the engine installed,
     * while 7000 fails unless the metadata reports at least that.
     */
    private boolean checkQuickEnginePlatformVersion(Context context, long expectPlatformVersion) {
        PackageManager pm = context.getPackageManager();
        int packagePlatformVersion = 6000; // default quick engine platform version
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo("com.hihonor.quickengine", PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                packagePlatformVersion = appInfo.metaData.getInt("platformVersion", 6000);
            }
        } catch (Exception e) {
            Log.e("ServiceLogicUtil", "get QuickEngine platformVersion error");
        }
        return packagePlatformVersion >= expectPlatformVersion;
    }

    /**
     * Field checks only: a web link has no package or version to verify, so unlike the other
     * checks it records no triggered package.
     */
    private boolean checkWebLink(WebLink weblinkInfo) {
        if (weblinkInfo.parameterList == null || weblinkInfo.parameterList.isEmpty()
                || weblinkInfo.url == null
                || weblinkInfo.appName == null) {
            Log.w("ServiceLogicUtil", "WebLinkInfo is error");
            return false;
        }
        return true;
    }

    private Intent dealUrl(Context context, List<ParameterInfo> parameterList, String url, String packageName) {
        if (context == null) {
            Log.w("ServiceLogicUtil", "dealUrl, context null");
            return null;
        }
        // This pseudo-url is not a link. It turns the normal toast off, runs saveToMagicPortal as
        // a task through MultiTaskUtils, and returns null so the caller starts nothing.
        if("saveToMagicPortal".equals(url)) {
            mTransGateLogicCenter.setIsShowToast(false);
            MultiTaskUtils.executeTask(() -> this.saveToMagicPortal(context));
            return null;
        }
        StringBuilder urltrans = new StringBuilder(url);
        List<Uri> uriList = new ArrayList<>();
        // Stays an empty list when the logic center or its process util is absent, so the grant
        // loop and transValue then see no URIs.
        if (mTransGateLogicCenter != null && mTransGateLogicCenter.getDockInfoProcessUtil() != null) {
            uriList = mTransGateLogicCenter.getDockInfoProcessUtil().getUriList();
        }
        if (uriList != null && !uriList.isEmpty()) {
            for (Uri uri : uriList) {
                try {
                    // Unlike in addedExtraInfo, a failed grant is only logged, and the link still
                    // opens without that access.
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    Log.e("ServiceLogicUtil", "SecurityException: " + packageName);
                }
            }
        }

        for (ParameterInfo info : parameterList) {
            // Incomplete parameters are skipped instead of failing the whole url.
            if (info != null && info.name != null && info.value != null) {
                String value = transValue(info.value.toString(), uriList);
                // The test runs on the growing builder, so only the first appended pair gets '?'
                // unless the url already had a query.
                if (!urltrans.toString().contains("?")) {
                    Log.i("ServiceLogicUtil", "add ?");
                    urltrans.append("?");
                } else {
                    Log.i("ServiceLogicUtil", "add &");
                    urltrans.append("&");
                }
                urltrans.append(info.name + "=" + value);
            }
        }
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        // Links that CommonUtils.isUIAgentDeeplink recognises are pinned to the fixed package that
        // is also sent as the caller extra below, whatever package the link named.
        if (CommonUtils.isUIAgentDeeplink(url)) {
            packageName = "com.hihonor.hnmagicportal";
        }
        // Web links pass a null package and get no package restriction, so the system picks the
        // handler.
        if (packageName != null) {
            urlIntent.setPackage(packageName);
        }
        urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Two listed packages also get CLEAR_TASK on top of NEW_TASK and REORDER_TO_FRONT.
        if ("com.ubercab".equals(packageName) || "com.dianping.v1".equals(packageName)) {
            urlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        if (isFaceDetectServiceTriggering(packageName)) {
            if (mTransGateLogicCenter instanceof TransGateLogicCenterByCircle) {
                Uri uri = KnuckleRingProcess.getSrcBitmapUri();
                try {
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    Log.e("ServiceLogicUtil", "SecurityException: fullScreenShotUri " + packageName);
                }
                urlIntent.setData(Uri.parse(urltrans.substring(0, urltrans.indexOf("=") + 1) + uri));
                urlIntent.putExtra("crop_rect", KnuckleRingProcess.getCropRect());
            } else {
                urlIntent.setData(Uri.parse(urltrans.toString()));
            }
            urlIntent.putExtra("caller", "com.hihonor.hnmagicportal");
            urlIntent.putExtra("type", "image");
        } else {
            urlIntent.setData(Uri.parse(urltrans.toString()));
        }
        return urlIntent;
    }

    /**
     * Copies a code to the clipboard under the cpCode label and returns an explicit VIEW intent
     * for the item's native activity. The copied text is the token slot when present, otherwise
     * the first parameter's value. The flags are NEW_TASK plus CLEAR_TASK, except that one listed
     * package gets only NEW_TASK.
     */
    private Intent getCodeIntent(Context context, DockItemInfo dockItemInfo, String cpCode) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        List<ParameterInfo> parameterList = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.parameterList;
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("token", true)
        );
        String value;
        // This refills mKeyValue with the token slot only, replacing whatever the caller's last
        // slot check left there.
        if (checkAndCreateKeyValueMap(parameterList, slotValueList)) {
            value = mKeyValue.get("token").toString();
        } else {
            // Relies on a non-empty list with a non-null first value, which
            // checkNativeAppActivityInfo has already confirmed on the path from
            // triggerCodeService.
            value = parameterList.get(0).value.toString();
        }
        ClipData clipData = ClipData.newPlainText(cpCode, value);
        cm.setPrimaryClip(clipData);
        Intent aliIntent = new Intent();
        aliIntent.setAction(Intent.ACTION_VIEW);
        String packageName = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.pkgName;
        aliIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!"com.ss.android.ugc.aweme".equals(packageName)) {
            aliIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        String activityName = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.activityName;
        aliIntent.setComponent(new ComponentName(packageName, activityName));
        return aliIntent;
    }

    /**
     * Queries the DATA column for uri and returns the file path from the first row. It returns
     * null for null input, an empty result or any query error, and isInMagicGate treats null as
     * "not in the folder".
     */
    private String getLocalPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.e("ServiceLogicUtil", "getLocalPath failed, context or uri is null");
            return null;
        }
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                path = cursor.getString(index);
            }
        } catch (Exception e) {
            Log.w("ServiceLogicUtil", "getLocalPath failed: " + e.getMessage());
        }
        return path;
    }

    private Uri getSaveUri(ContentResolver contentResolver, Uri dataUri, String mimeType) {
        if (contentResolver == null || dataUri == null) {
            Log.e("ServiceLogicUtil", "getSaveUri failed, param error");
            return null;
        }

        Uri collection;
        if ("image/*".equals(mimeType)) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video/*".equals(mimeType)) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            Log.e("ServiceLogicUtil", "getSaveUri failed, mineType error");
            return null;
        }

        // The pattern has one-second resolution, so names are distinct only for saves in different
        // seconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String time = formatter.format(new Date());
        String fileName = time;
        if (!TextUtils.isEmpty(mTransGateLogicCenter.getPackageName())) {
            fileName = mTransGateLogicCenter.getPackageName() + "_" + time;
        }

        ContentValues values = new ContentValues();
        // The relative path is the same Pictures subfolder whose absolute form isInMagicGate
        // compares against.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MagicPortal");
        values.put(MediaStore.MediaColumns.MIME_TYPE, contentResolver.getType(dataUri));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

        try {
            return contentResolver.insert(collection, values);
        } catch (SecurityException | IllegalArgumentException | IllegalStateException e) {
            Log.e("ServiceLogicUtil", "getSaveUri, insert failed: " + e);
            return null;
        }
    }

    /**
     * True for one fixed system package; dealUrl then puts the circle's bitmap Uri into the data
     * and adds the caller and image extras.
     */
    private boolean isFaceDetectServiceTriggering(String packageName) {
        return "com.hihonor.systemmanager".equals(packageName);
    }

    /**
     * Decides whether uri already lives in the save folder by resolving its file path and
     * comparing prefixes with external storage, then Pictures, then the subfolder. A Uri without a
     * resolvable path counts as outside, so the save goes ahead and copies it.
     */
    private boolean isInMagicGate(Context context, Uri uri) {
        if (context == null || uri == null) {
            Log.e("ServiceLogicUtil", "isInMagicGate failed, context or uri is null");
            return false;
        }
        StringBuilder savePathBuilder = new StringBuilder();
        savePathBuilder.append(Environment.getExternalStorageDirectory().getPath())
                .append(File.separatorChar)
                .append(Environment.DIRECTORY_PICTURES)
                .append("/").append("MagicPortal");
        String savePath = savePathBuilder.toString();
        String localPath = getLocalPath(context, uri);
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        return localPath.startsWith(savePath);
    }

    /**
     * True only when the package recorded by the latest successful check equals the logic center's
     * current package. It is false when either name is empty or the center is null, and that
     * result makes the callers add CLEAR_TASK.
     */
    private boolean isSameApp() {
        if (mTransGateLogicCenter == null ||
                (TextUtils.isEmpty(mTransGateLogicCenter.getTriggerServicePkgName()))
                || TextUtils.isEmpty(mTransGateLogicCenter.getPackageName())) {
            Log.e("ServiceLogicUtil", "packageName is empty");
            return false;
        }
        return mTransGateLogicCenter.getTriggerServicePkgName().equals(mTransGateLogicCenter.getPackageName());
    }

    /**
     * Returns false only when target and current package match and that package is not listed in
     * PACKAGE_CLEAR_TASK. In every other case it returns true, so a different app, unknown names,
     * or the same app listed there all get CLEAR_TASK in triggerService.
     */
    private boolean needClearTask() {
        if (isSameApp() && mTransGateLogicCenter != null) {
            if (!TransGateConstants.PACKAGE_CLEAR_TASK.contains(mTransGateLogicCenter.getTriggerServicePkgName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the bytes of dataUri into the newly inserted entry uri and reports the outcome by
     * toast. A null context returns without a toast, because the toast text is loaded from the
     * context's resources. An IOException from opening, reading or writing shows the failure toast
     * and leaves mIsImgSaved unchanged.
     */
    private void saveToMagicPortal(Context context, ContentResolver contentResolver, Uri uri, Uri dataUri) {
        if (context == null) {
            Log.e("ServiceLogicUtil", "saveToMagicPortal failed, context null");
            return;
        }
        if (contentResolver == null || dataUri == null || uri == null) {
            Log.e("ServiceLogicUtil", "saveToMagicPortal failed, param error");
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        // try-with-resources closes both streams in reverse order of opening, even when the copy
        // throws.
        try (OutputStream os = contentResolver.openOutputStream(uri);
             InputStream is = contentResolver.openInputStream(dataUri)) {
            if (is != null && os != null) {
                byte[] buff = new byte[1024];
                int len = 0;
                // The loop copies at most 1024 bytes per pass and stops at end of stream, where
                // read returns -1.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                os.flush();
            }
        } catch (IOException e) {
            Log.e("ServiceLogicUtil", "saveToMagicGate, failed: " + e);
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        String saveSuccessTips = context.getString(R.string.instruction_circle_tips_five);
        // Shows the resource text after its first line break. Without a line break, indexOf gives
        // -1 and the whole string is shown.
        String toastContent = saveSuccessTips.substring(saveSuccessTips.indexOf("\n") + 1);

        showToast(context, toastContent);
        mIsImgSaved = true;
    }

    private void setContentType(Intent intent, String contentType) {
        if ("string".equals(contentType)) {
            intent.setType(CommonUtils.isOverseaVersion() ? "text/plain" : "text/*");
        } else {
            intent.setType(contentType);
        }
    }

    /**
     * Posts to the main looper because the save can run on the background task started by dealUrl,
     * and the toast is shown on the UI thread.
     */
    private void showToast(Context context, String toastContent) {
        Handler mUiHandler = new Handler(Looper.getMainLooper());
        mUiHandler.post(() -> ToastManager.getInstance().showToast(context, toastContent));
    }

    private String transValue(String value, List<Uri> uriList) {
        if (value == null || value.length() < 2 || !value.startsWith("[") || !value.endsWith("]") || uriList == null) {
            return value;
        }

        if (uriList.size() != 1) {
            return value;
        }

        String raw = value.substring(1, value.length() - 1);
        String uriStr = uriList.get(0).toString();
        if (raw.equals(uriStr)) {
            return uriStr;
        }
        if (raw.equals(Uri.encode(uriStr))) {
            return uriStr;
        }

        return value;
    }

    /**
     * Passes the first parameter value to the imported token manager's open call and turns the
     * toast off. It returns null, so the caller has no intent to start.
     */
    private Intent triggerAlipayCodeService(Context context, DockItemInfo dockItemInfo) {
        List<ParameterInfo> parameterList = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.parameterList;
        String value = parameterList.get(0).value.toString();
        AliPayCheckTokenManager.getInstance().openAlipay(context, value);
        mTransGateLogicCenter.setIsShowToast(false);
        return null;
    }

    /**
     * Opens the slot_direct_link value with an implicit VIEW intent. It needs mKeyValue to have
     * just been filled with that slot, as triggerCodeService and triggerTextShoppingService do
     * before calling it.
     */
    private Intent triggerByDirectLink() {
        Log.i("ServiceLogicUtil", "trigger by direct Link");
        String directLink = mKeyValue.get("slot_direct_link").toString();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(directLink));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent triggerByMiniProgramLink(Context context, MiniProgramLink miniProgramLink) {
        return null;
    }

    /**
     * Web-search intent carrying the first parameter as QUERY. Packages listed in
     * PACKAGE_NO_CLEAR_TASK get only NEW_TASK, and all others get NEW_TASK together with
     * CLEAR_TASK.
     */
    private Intent triggerCommonSearchService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent(nativeAppActivity.actionName);
        intent.setComponent(new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName));
        intent.putExtra(SearchManager.QUERY, nativeAppActivity.parameterList.get(0).value.toString());
        intent.addFlags(TransGateConstants.PACKAGE_NO_CLEAR_TASK.contains(nativeAppActivity.pkgName)
                ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Sends the activity to one builder per supported action name; any other action yields null.
     * The guard checks only the first parameter, because it is the only one the builders read. The
     * CATEGORY_BROWSABLE constant is matched here as an action value and routes to
     * triggerWebUrlService.
     */
    private Intent triggerCommonService(NativeAppActivity nativeAppActivity) {
        // get(0) needs a non-empty list; the public callers reach this only after checkNativeApp
        // has confirmed that.
        if (nativeAppActivity == null || nativeAppActivity.parameterList == null
                || nativeAppActivity.parameterList.get(0) == null
                || nativeAppActivity.parameterList.get(0).value == null) {
            Log.w("ServiceLogicUtil", "triggerCommonService, param error");
            return null;
        }
        Intent intent = null;
        String action = nativeAppActivity.actionName;
        // A String switch throws on null, so every public caller checks actionName for null before
        // coming here.
        switch (action) {
            case Intent.ACTION_WEB_SEARCH:
                intent = triggerCommonSearchService(nativeAppActivity);
                break;
            case Intent.CATEGORY_BROWSABLE:
                intent = triggerWebUrlService(nativeAppActivity);
                break;
            case Intent.ACTION_DIAL:
                intent = triggerDialService(nativeAppActivity);
                break;
            case MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH:
                intent = triggerVideoMusicSearchService(nativeAppActivity);
                break;
            case Intent.ACTION_SENDTO:
                intent = triggerSendMsgService(nativeAppActivity);
                break;
            case Intent.ACTION_INSERT:
                intent = triggerContactService(nativeAppActivity);
                break;
            default:
                break;
        }
        return intent;
    }

    /**
     * Insert intent for the contacts directory type that pre-fills the phone field with the first
     * parameter value.
     */
    private Intent triggerContactService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent(nativeAppActivity.actionName);
        ComponentName aliintent_tel = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(aliintent_tel);
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, nativeAppActivity.parameterList.get(0).value.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The first parameter is appended unencoded after "tel:", so "12345" becomes tel:12345 for the
     * named dialer activity.
     */
    private Intent triggerDialService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent(nativeAppActivity.actionName);
        ComponentName aliintent_tel = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(aliintent_tel);
        Uri data = Uri.parse("tel:" + nativeAppActivity.parameterList.get(0).value.toString());
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private Intent triggerElemeService(NativeAppLink nativeAppLink) {
        String url = nativeAppLink.url;

        if (!checkParameterList(nativeAppLink.parameterList)) {
            Log.e("ServiceLogicUtil", "eleme parameter is error");
            return null;
        }

        url = url + "&"
                + nativeAppLink.parameterList.get(0).name
                + "=" + nativeAppLink.parameterList.get(0).value.toString()
                + "&bc_fl_src=rongyao_search";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Sends the slot_trade_name text as an ACTION_SEND text/plain share to the named activity. It
     * reads mKeyValue, so it has to follow the slot check in triggerTextShoppingService.
     */
    private Intent triggerSearchTradeService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent();
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);
        String slotValue = mKeyValue.get("slot_trade_name").toString();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, slotValue);
        return intent;
    }

    private Intent triggerSendMsgService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent(nativeAppActivity.actionName);
        ComponentName aliintent_tel = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(aliintent_tel);
        Uri data = Uri.parse("smsto:" + nativeAppActivity.parameterList.get(0).value.toString());
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds a fixed app deep link whose embedded web url carries the slot_trade_name search term.
     * Example of the double encoding: "a b" becomes "a+b" after the first pass and "a%2Bb" after
     * the second.
     */
    private Intent triggerTaobaoByUrl() {
        Intent intent = new Intent();
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        String slotValue = mKeyValue.get("slot_trade_name").toString();
        String slotValueTemp1;
        String slotValueTemp2;
        try {
            slotValueTemp1 = URLEncoder.encode(slotValue, "UTF-8");
            slotValueTemp2 = URLEncoder.encode(slotValueTemp1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("ServiceLogicUtil", "UnsupportedEncodingException");
            return null;
        }
        // the search term is encoded twice because it sits inside the encoded h5Url parameter
        String url = "tbopen://m.taobao.com/tbopen/index.html?"
                + "action=ali.open.nav&h5Url=https%3A%2F%2Fs.m.taobao.com%2Fh5%3Fq%3D"
                + slotValueTemp2
                + "%26spm%3Da2141.27766343.0.0%26utparam%3D%257B%2522first_rn%2522%253A%2522%2522%252C"
                + "%2522x_object_type_search%2522%253A%2522web_link%2522%252C%2522list_param%2522%253A%2522"
                + "%2522%252C%2522from%2522%253A%2522web_link%2522%257D%26from%3Dweb_link"
                + "&bc_fl_src=growth_dhh_2200803435195_1831550-yuyinzhushou-1069565676-search"
                + "&pageid=operate_2486";
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Explicit intent to a fixed writing-tools activity carrying the selected text.
     * EXTRA_PROCESS_TEXT_READONLY marks that text as not to be replaced. The item's own package
     * and activity are not used.
     */
    private Intent triggerWritingToolsService(String slotValue) {
        ComponentName cn = new ComponentName("com.hihonor.fileservice",
                "com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity");
        Intent intent = new Intent();
        intent.setComponent(cn);
        intent.setAction("com.hihonor.intent.action.WRITING_TOOLS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.hihonor.intent.extra.WRITING_TOOLS_SELECTED_TEXT", slotValue);
        intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
        return intent;
    }

    /**
     * Entries are validated here because checkNativeDeepLink only checks that the list is
     * non-empty; the value that goes into the JSON is the first entry's.
     */
    private Intent triggerYouKuService(NativeAppLink nativeAppLink) {
        String url = nativeAppLink.url;

        if (!checkParameterList(nativeAppLink.parameterList)) {
            Log.e("ServiceLogicUtil", "youku parameter is error");
            return null;
        }

        // The first parameter value is wrapped as JSON by ServicesInfo and Gson, then appended to
        // the url as "&param=" without URL encoding.
        ServicesInfo servicesInfo = new ServicesInfo();
        ServicesInfo.YoukuInfo youkuInfo = servicesInfo.setYoukuInfo(
                nativeAppLink.parameterList.get(0).value.toString(), "1");
        Gson gson = new Gson();
        String youkuJson = gson.toJson(youkuInfo);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&param=" + youkuJson));
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * save the first shared uri to the MagicPortal folder.
     * @param context Context
     */
    public void saveToMagicPortal(Context context) {
        Log.i("ServiceLogicUtil", "saveToMagicGate");

        if (context == null || context.getContentResolver() == null) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, context error");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        List<Uri> uriList = new ArrayList<>();
        String mimeType = null;
        if (mTransGateLogicCenter != null && mTransGateLogicCenter.getDockInfoProcessUtil() != null) {
            uriList = mTransGateLogicCenter.getDockInfoProcessUtil().getUriList();
            mimeType = mTransGateLogicCenter.getDockInfoProcessUtil().getContentType();
        }
        if (uriList == null || uriList.isEmpty() || uriList.get(0) == null) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, uri error");
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        Uri uri = uriList.get(0);
        // Only the first shared Uri is saved, and only when CommonUtils.isUriBelongToCurrentUser
        // accepts it; otherwise nothing is read and the failure toast is shown.
        if (!CommonUtils.isUriBelongToCurrentUser(uri)) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, uri not belongs to current user");
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        // A file already in the save folder gets its own toast and is not copied a second time.
        if (isInMagicGate(context, uri)) {
            showToast(context, context.getString(R.string.save_already));
            return;
        }

        Uri saveUri = getSaveUri(contentResolver, uri, mimeType);
        if (saveUri == null) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, saveUri is null");
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        saveToMagicPortal(context, contentResolver, saveUri, uri);
    }

    /**
     * save the given image uri to the MagicPortal folder.
     * @param context Context
     */
    public void saveToMagicPortal(Context context, Uri publicUri) {
        Log.i("ServiceLogicUtil", "saveToMagicGate");
        // Unlike the dock-list variant, this one skips the current-user check and always saves
        // into the images collection; a null Uri returns without any toast.
        if (context == null || context.getContentResolver() == null || publicUri == null) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, context error");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (isInMagicGate(context, publicUri)) {
            showToast(context, context.getString(R.string.save_already));
            return;
        }

        Uri saveUri = getSaveUri(contentResolver, publicUri, "image/*");
        if (saveUri == null) {
            Log.e("ServiceLogicUtil", "saveToMagicGate failed, saveUri is null");
            showToast(context, context.getString(R.string.save_failed));
            return;
        }
        saveToMagicPortal(context, contentResolver, saveUri, publicUri);
    }

    /**
     * Trigger deep link, including native deep link, quick app link, mini app link, weblink
     *
     */
    public Intent triggerByDeepLink(Context context, DeepLinkInfo deepLinkInfo) {
        if (deepLinkInfo == null) {
            Log.e("ServiceLogicUtil", "deepLinkInfo is null");
            return null;
        }

        // The order sets the priority: the first link kind that is present and passes its check
        // wins. Each successful check except the web one records its package on the logic center
        // before the intent is built.
        if (deepLinkInfo.nativeAppLink != null && checkNativeDeepLink(context, deepLinkInfo.nativeAppLink)) {
            Log.i("ServiceLogicUtil", "triggerByNativeDeepLink");
            return dealUrl(context, deepLinkInfo.nativeAppLink.parameterList,
                    deepLinkInfo.nativeAppLink.url, deepLinkInfo.nativeAppLink.pkgName);
        } else if (deepLinkInfo.quickAppLink != null && checkQuickApp(context, deepLinkInfo.quickAppLink)) {
            Log.i("ServiceLogicUtil", "triggerByQuickAppLink");
            return dealUrl(context, deepLinkInfo.quickAppLink.parameterList,
                    deepLinkInfo.quickAppLink.url, deepLinkInfo.quickAppLink.pkgName);
        } else if (deepLinkInfo.miniProgramLink != null && checkMinProgramLink(context, deepLinkInfo.miniProgramLink)) {
            Log.i("ServiceLogicUtil", "triggerByProgramLink");
            // Mini-program links are dispatched to triggerByMiniProgramLink, whose result is
            // returned as it is.
            return triggerByMiniProgramLink(context, deepLinkInfo.miniProgramLink);
        } else if (deepLinkInfo.webLink != null && checkWebLink(deepLinkInfo.webLink)) {
            Log.i("ServiceLogicUtil", "triggerByWebLink");
            // Web links go through dealUrl with no package, so no package restriction is set and
            // no face-detect or flag special case can match.
            return dealUrl(context, deepLinkInfo.webLink.parameterList,
                    deepLinkInfo.webLink.url, null);
        } else {
            // Also reached when every present link fails its check, not only when all of them are
            // null.
            Log.w("ServiceLogicUtil", "deepLinkInfo is null");
            return null;
        }
    }

    /**
     * Trigger code service
     *
     */
    public Intent triggerCodeService(Context context, DockItemInfo dockItemInfo) {
        // cpCode is read from baseInfo before any null checks, so this trigger expects app-clip
        // info with base info to be present.
        String cpCode = dockItemInfo.getAppClipInfo().baseInfo.cpCode;
        Log.i("ServiceLogicUtil", "cpCode is: " + cpCode);
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null) {
            Log.e("ServiceLogicUtil", "codeService deepLink is null");
            return null;
        }

        // The code path needs a valid native activity whose parameters include a token slot.
        // Without one, control moves on to the native app link below.
        if (dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.e("ServiceLogicUtil", "nativeAppActivity is null");
        } else if (checkNativeAppActivityInfo(context,
                dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity)
                && checkAndCreateKeyValueMap(dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.parameterList,
                Map.ofEntries(Map.entry("token", true)))) {
            // One cpCode value hands the token to the token manager and returns null instead of an
            // intent.
            if ("alipay".equals(cpCode)) {
                return triggerAlipayCodeService(context, dockItemInfo);
            }
            Map<String, Boolean> slotValueList = Map.ofEntries(
                    Map.entry("slot_direct_link", true)
            );
            // This second slot check replaces the token entry in mKeyValue with slot_direct_link
            // only; getCodeIntent later refills the token itself. One listed package uses the
            // direct link only when CommonUtils.checkVersion accepts the given minimum.
            if (checkAndCreateKeyValueMap(dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.parameterList,
                    slotValueList)
                    && (!"com.ss.android.ugc.aweme".equals(dockItemInfo.
                    getAppClipInfo().deepLinkInfo.nativeAppActivity.pkgName)
                    || CommonUtils.checkVersion(context,
                    dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.pkgName, 320401L, false))) {
                return triggerByDirectLink();
            }
            return getCodeIntent(context, dockItemInfo, cpCode);
        }

        // Reached when the native activity is absent or invalid or has no token. The native link
        // is validated here, and triggerByDeepLink validates it again and builds it, since it
        // tries the native link first.
        if (dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink == null) {
            Log.e("ServiceLogicUtil", "nativeAppLink is null");
        } else if (checkNativeDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        return null;
    }

    /**
     * trigger parallel space
     *
     * @param dockItemInfo DockItemInfo
     * @return Intent
     */
    public Intent triggerParallelSpace(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            return null;
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        // Invalid activity data falls back to the deep link, but missing slots further down return
        // null without a fallback.
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        // All three slots are required; content holds either text or a bracketed URI list that
        // addedExtraInfo parses.
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("share_type", true),
                Map.entry("content_type", true),
                Map.entry("content", true)
        );
        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }

        Intent intent = new Intent();
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);

        String shareType = mKeyValue.get("share_type").toString();
        String contentType = mKeyValue.get("content_type").toString();
        String slotNamePhoto = mKeyValue.get("content").toString();
        intent.setAction(shareType);
        intent.setType(contentType);
        intent.setAction(Intent.ACTION_MAIN);
        // Marks the request's source module for the receiving activity.
        intent.putExtra("source_module", "intelligent_flow");
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // addedExtraInfo receives the item's action, so the parallel-space action puts the URI
        // list under its own extra key rather than EXTRA_STREAM.
        return addedExtraInfo(context, intent, nativeAppActivity.pkgName, dockItemInfo.getAction(),
                shareType, contentType, slotNamePhoto);
    }

    /**
     * Shares one image with the item's native activity: the first parameter is parsed as a single
     * Uri, and the target package is granted read access before it is attached as EXTRA_STREAM.
     * Missing or invalid activity data falls back to the deep link, while a failed grant returns
     * null.
     */
    public Intent triggerParseImageService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            // triggerByDeepLink also handles a null deepLinkInfo, returning null after logging.
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        Intent intent = new Intent();
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);

        List<ParameterInfo> parameterList = nativeAppActivity.parameterList;
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Unlike the bracketed lists in addedExtraInfo, this value is used as one bare Uri string.
        Uri uri = Uri.parse(parameterList.get(0).value.toString());
        try {
            context.grantUriPermission(nativeAppActivity.pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Log.e("ServiceLogicUtil", "SecurityException: " + nativeAppActivity.pkgName);
            return null;
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Builds a print-preview intent for a fixed print activity, whatever package the item names.
     * The is_multiple slot selects ACTION_SEND or ACTION_SEND_MULTIPLE, which decides how
     * addedExtraInfo attaches the URIs.
     */
    public Intent triggerPrintService(Context context, DockItemInfo dockItemInfo) {
        Intent intent;
        if (dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            return null;
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("is_multiple", true),
                Map.entry("content_type", true),
                Map.entry("content", true)
        );
        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }

        intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.printassistant",
                "com.hihonor.print.ui.preview.PrintPreviewActivity"));

        int isMulti = 0;
        // Only an Integer value is read, so a value of any other type, such as the String "1",
        // leaves isMulti at 0 and a single-item send.
        if (mKeyValue.get("is_multiple") instanceof Integer) {
            isMulti = (int) mKeyValue.get("is_multiple");
        }

        String contentType = mKeyValue.get("content_type").toString();
        String slotNamePhoto = mKeyValue.get("content").toString();
        intent.putExtra("CallingActivity", "com.hihonor.hnmagicportal");
        intent.setAction("com.hihonor.print.acton.PREVIEW");
        String shareType = isMulti == 0 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
        // For text content the preview action is replaced by ACTION_SEND with text/plain; other
        // content keeps the preview action with the content type as MIME type.
        if ("string".equals(contentType)) {
            intent.setType("text/plain");
            intent.setAction(Intent.ACTION_SEND);
        } else {
            intent.setType(contentType);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the item's action is the print action string, addedExtraInfo puts the list under
        // the choose_uri key instead of EXTRA_STREAM.
        return addedExtraInfo(context, intent, "com.hihonor.printassistant",
                dockItemInfo.getAction(), shareType, contentType, slotNamePhoto);
    }

    /**
     * Sends content to a fixed calendar scan activity as ACTION_SEND. Every slot that has a value,
     * required or optional, is copied into a string extra of the same name. Only checkNativeApp
     * runs here, so the parameter entries are not checked one by one before the slot map is built.
     */
    public Intent triggerScheduleService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            return null;
        }
        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeApp(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        // Entries marked false are optional and become extras only when present; only content_type
        // and content must exist.
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("event", false),
                Map.entry("location", false),
                Map.entry("start_date", false),
                Map.entry("end_date", false),
                Map.entry("repeat", false),
                Map.entry("reminder_time", false),
                Map.entry("content_type", true),
                Map.entry("content", true)
        );

        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }

        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.hihonor.calendar",
                "com.hihonor.calendar.ocr.screenshot.smart.SmartScanActivity");
        intent.setComponent(cn);

        for (Map.Entry<String, Boolean> e : slotValueList.entrySet()) {
            if (mKeyValue.get(e.getKey()) != null) {
                intent.putExtra(e.getKey(), mKeyValue.get(e.getKey()).toString());
            }
        }

        if (mKeyValue.get("content_type") == null || mKeyValue.get("content") == null) {
            Log.w("ServiceLogicUtil", "contentType is null");
            return null;
        }
        String contentType = mKeyValue.get("content_type").toString();
        String slotNamePhoto = mKeyValue.get("content").toString();
        // For non-text content the whole content value is parsed as one Uri and the calendar
        // package is granted read access; a failed grant aborts with null.
        if (!contentType.equals("string")) {
            try {
                context.grantUriPermission("com.hihonor.calendar", Uri.parse(slotNamePhoto),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                Log.e("ServiceLogicUtil", "SecurityException: " + "com.hihonor.calendar");
                return null;
            }
        }
        intent.setAction(Intent.ACTION_SEND);
        // setContentType turns "string" into a text MIME type and passes any other type through.
        setContentType(intent, contentType);
        if (isSameApp()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * trigger native interface by search info
     *
     * @param context Context
     * @param dockItemInfo DockItemInfo
     * @return Intent
     */
    public Intent triggerSearchService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLink is null or nativeAppActivity is null");
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        // A declared action goes to the generic action builders. Without one, the item opens
        // through a fixed search-home deep link limited to the activity's package, with the first
        // parameter as queryString.
        if (nativeAppActivity.actionName != null) {
            return triggerCommonService(nativeAppActivity);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("honorsearch://com.hihonor.search/home"));
        intent.setPackage(dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity.pkgName);
        intent.putExtra("from", "launcherService");
        intent.putExtra("queryString", nativeAppActivity.parameterList.get(0).value.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * trigger native interface by common info
     *
     * @param context Context
     * @param dockItemInfo DockItemInfo
     * @return Intent
     */
    public Intent triggerService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        // As in triggerSearchService, a declared action skips the share-slot handling entirely.
        if (nativeAppActivity.actionName != null) {
            return triggerCommonService(nativeAppActivity);
        }

        // All three share slots are required; a missing one returns null with no deep-link
        // fallback.
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("share_type", true),
                Map.entry("content_type", true),
                Map.entry("content", true)
        );
        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }

        String shareType = mKeyValue.get("share_type").toString();
        String contentType = mKeyValue.get("content_type").toString();
        String slotNamePhoto = mKeyValue.get("content").toString();
        // The writing-tools activity gets its own builder that uses only the content text. Since
        // this test comes after the slot check, such items still need share_type and content_type.
        if ("com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity".equals(nativeAppActivity.activityName)) {
            return triggerWritingToolsService(slotNamePhoto);
        }
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);

        // For two fixed app clip ids, an image whose Uri has a file extension is first copied into
        // a cache file after the cache directory is cleared. The content is then rewritten as a
        // one-item bracketed list so that addedExtraInfo can parse it. If caching yields null, the
        // original content is kept.
        if (FileUtils.hasFileExtension(Uri.parse(slotNamePhoto)) && ("image/*").equals(contentType)
                && ("246361047726817280".equals(dockItemInfo.getAppClipInfo().appClipId)
                || "165575087599124480".equals(dockItemInfo.getAppClipInfo().appClipId))) {
            KnuckleRingProcess.clearDirectory(context);
            Uri fullScreenShotUri = KnuckleRingProcess.cacheUriToFile(context,
                    Uri.parse(slotNamePhoto.replace("[", "").replace("]", "")));
            if (fullScreenShotUri != null) {
                slotNamePhoto = "[" + fullScreenShotUri.toString() + "]";
            }
        }
        if ("com.facebook.katana".equals(nativeAppActivity.pkgName)) {
            if (slotNamePhoto.length() < 2) {
                return null;
            }
            String trimSlotNamePhoto = slotNamePhoto.substring(1, slotNamePhoto.length() - 1);
            List stringUri = Arrays.asList(trimSlotNamePhoto.split(", "));
            List<String> slotValueArray = new ArrayList<>();
            for (int i = 0; i < stringUri.size(); i++) {
                String tempstr = (String) stringUri.get(i);
                if (tempstr.contains("content://media/external/file/")) {
                    if (context != null) {
                        try (InputStream inputStream = context.getContentResolver()
                                .openInputStream(Uri.parse(tempstr))) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            Uri cacheUri = KnuckleRingProcess.getBitmapUriWithAsyncSave(context, bitmap);
                            if (cacheUri != null) {
                                slotValueArray.add(cacheUri.toString());
                            } else {
                                Log.w("ServiceLogicUtil", "cacheUri is null for bitmap: " + tempstr);
                                slotValueArray.add("");
                            }
                        } catch (IOException e) {
                            Log.e("ServiceLogicUtil", "IOException is" + e.getMessage());
                        } catch (Exception e) {
                            Log.e("ServiceLogicUtil", "Exception is" + e.getMessage());
                        }
                    }
                } else {
                    slotValueArray.add(tempstr);
                }
            }

            // List.toString rebuilds the same "[a, b]" form, so the split in addedExtraInfo yields
            // the new entries.
            slotNamePhoto = slotValueArray.toString();
        }
        // When GIF sharing is enabled and the dock holds a GIF Uri, that Uri's string form
        // replaces the content.
        if (dockItemInfo.isGifTypeEnable() && mTransGateLogicCenter != null
                && mTransGateLogicCenter.getDockInfoProcessUtil() != null
                && mTransGateLogicCenter.getDockInfoProcessUtil().getGifUri() != null) {
                slotNamePhoto = String.valueOf(mTransGateLogicCenter.getDockInfoProcessUtil().getGifUri());
        }
        // The share_type slot becomes the action and also tells addedExtraInfo whether to attach
        // one EXTRA_STREAM Uri or the whole list.
        intent.setAction(shareType);

        setContentType(intent, contentType);
        if ("com.ss.android.article.news".equals(nativeAppActivity.pkgName)
                && "com.hihonor.intent.utilities.search.MULTI_SEARCH".equals(dockItemInfo.getAction())) {
            intent.setType("text/plain");
        } else if ("com.Qunar".equals(nativeAppActivity.pkgName)
                || "com.google.android.apps.bard".equals(nativeAppActivity.pkgName)
                || "com.openai.chatgpt".equals(nativeAppActivity.pkgName)
                || "com.anthropic.claude".equals(nativeAppActivity.pkgName)
                || "ai.perplexity.app.android".equals(nativeAppActivity.pkgName)
                || "com.aliyun.tongyi".equals(nativeAppActivity.pkgName)
                || "com.yuque.mobile.android.app".equals(nativeAppActivity.pkgName)
                || "com.youdao.translator".equals(nativeAppActivity.pkgName)) {
            if ("string".equals(contentType)) {
                intent.setType("text/plain");
            }
        }
        // For the print package, the MIME type becomes the part after the first '/'. contentType
        // stays "string" when its first six characters are "string", and otherwise becomes that
        // same subtype. Example: "image/png" sets type "png" and contentType "png", and "string"
        // keeps both as "string".
        if ("com.hihonor.printassistant".equals(nativeAppActivity.pkgName)) {
            String contentTypeTemp = contentType.substring(contentType.indexOf("/") + 1);
            intent.setType(contentTypeTemp);
            contentType = contentType.substring(0, 6);
            contentType = "string".equals(contentType) ? contentType : contentTypeTemp;
        }
        // setFlags replaces any flags set earlier, so the task-related flags below are added
        // afterwards with addFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Four outcomes: the note-taking action adds the web-note extras and CLEAR_TOP; one app
        // clip id or one listed share activity gets no extra flag; needClearTask false keeps the
        // current task; everything else adds CLEAR_TASK.
        if ("com.hihonor.intent.utilities.note.TAKE".equals(dockItemInfo.getAction())) {
            intent.putExtra("iswebnote", true);
            intent.putExtra("isAgreed", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("155335126144778240".equals(dockItemInfo.getAppClipInfo().appClipId)
                || "com.baidu.netdisk.ui.EnterShareFileActivity".equals(nativeAppActivity.activityName)) {
            Log.i("ServiceLogicUtil", "trigger baiduNetDisk, don't set flag");
        } else if (!needClearTask()) {
            Log.i("ServiceLogicUtil", "trigger same app, screen show");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The possibly rewritten content and contentType go to addedExtraInfo, which can still
        // return null.
        return addedExtraInfo(context, intent, nativeAppActivity.pkgName,
                dockItemInfo.getAction(), shareType, contentType, slotNamePhoto);
    }

    /**
     * Builds an intent for the item's native app link, with handling chosen by cpCode. Two codes
     * URL-encode the first value before dealUrl, one code only adjusts the task flags, one uses
     * its own url builder, and any other code goes straight through dealUrl. An invalid link
     * returns null without trying the quick-app or web links.
     */
    public Intent triggerTakeOutService(Context context, DockItemInfo dockItemInfo) {
        String cpCode = dockItemInfo.getAppClipInfo().baseInfo.cpCode;
        Log.i("ServiceLogicUtil", "cpCode is: " + cpCode);
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink == null) {
            Log.e("ServiceLogicUtil", "takeOut service deeplinkInfo is null or nativeAppLink is null");
            return null;
        }

        NativeAppLink nativeAppLink = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink;
        if (!checkNativeDeepLink(context, nativeAppLink)) {
            return null;
        }
        // With no cpCode available, the plain dealUrl result is returned, flags and all.
        if (!checkCpCode(dockItemInfo)) {
            return dealUrl(context, nativeAppLink.parameterList, nativeAppLink.url, nativeAppLink.pkgName);
        }
        switch (cpCode) {
            case "meituan_waimai":
            case "meituan":
                // checkNativeDeepLink does not inspect entries, so the first value is checked here
                // before it is encoded.
                if (nativeAppLink.parameterList.get(0).value == null) {
                    return null;
                }
                Object rawValue = nativeAppLink.parameterList.get(0).value;
                try {
                    // The encoded value is written into the first ParameterInfo of the item only
                    // while the url is built, and the original value is put back afterwards.
                    nativeAppLink.parameterList.get(0).value = URLEncoder.encode(
                            nativeAppLink.parameterList.get(0).value.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("ServiceLogicUtil", "UnsupportedEncodingException");
                    return null;
                }
                // dealUrl appends the encoded form, so a value "a b" reaches the url as "a+b".
                Intent intent = dealUrl(context, nativeAppLink.parameterList,
                        nativeAppLink.url, nativeAppLink.pkgName);
                nativeAppLink.parameterList.get(0).value = rawValue;
                // These flags replace dealUrl's NEW_TASK and REORDER_TO_FRONT with the same-app
                // rule.
                if (isSameApp()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                return intent;
            case "dianping":
                Intent dianpingIntent = dealUrl(context, nativeAppLink.parameterList,
                        nativeAppLink.url, nativeAppLink.pkgName);
                if (isSameApp()) {
                    dianpingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    dianpingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                return dianpingIntent;
            case "eleme":
                // This branch uses its own url builder, which appends with '&' and adds a source
                // tag instead of going through dealUrl.
                return triggerElemeService(nativeAppLink);
            default:
                return dealUrl(context, nativeAppLink.parameterList,
                        nativeAppLink.url, nativeAppLink.pkgName);
        }
    }

    /**
     * Needs a trade name slot. When the optional direct-link slot has a value, the item gets the
     * goods-direct flag and that link is opened. Otherwise one fixed cpCode gets the encoded app
     * url, and any other code shares the trade name with the native activity. Only checkNativeApp
     * runs, so the entries are not checked one by one.
     */
    public Intent triggerTextShoppingService(Context context, DockItemInfo dockItemInfo) {
        String cpCode = dockItemInfo.getAppClipInfo().baseInfo.cpCode;
        Log.i("ServiceLogicUtil", "cpCode is: " + cpCode);
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeApp(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("slot_trade_name", true),
                Map.entry("slot_direct_link", false)
        );
        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }
        // The direct link takes priority over every cpCode-specific builder.
        if (!(mKeyValue.get("slot_direct_link") == null)) {
            dockItemInfo.setGoodsDirectServiceFlag(true);
            return triggerByDirectLink();
        }
        if ("taobao".equals(cpCode)) {
            return triggerTaobaoByUrl();
        }
        return triggerSearchTradeService(nativeAppActivity);
    }

    /**
     * Without a declared action, sends the required content slot as plain text to the item's
     * activity, always with CLEAR_TASK whatever isSameApp would report.
     */
    public Intent triggerTextTranslationService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity == null) {
            Log.w("ServiceLogicUtil", "deepLinkInfo is null or nativeAppActivity is null");
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }

        NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
        if (!checkNativeAppActivityInfo(context, nativeAppActivity)) {
            return triggerByDeepLink(context, dockItemInfo.getAppClipInfo().deepLinkInfo);
        }
        if (nativeAppActivity.actionName != null) {
            return triggerCommonService(nativeAppActivity);
        }

        Map<String, Boolean> slotValueList = Map.ofEntries(
                Map.entry("content", true)
        );
        if (!checkAndCreateKeyValueMap(nativeAppActivity.parameterList, slotValueList)) {
            return null;
        }

        String slotNamePhoto = mKeyValue.get("content").toString();
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, slotNamePhoto);
        return intent;
    }

    /**
     * Play-from-search intent with the first parameter as QUERY and a media focus that covers any
     * item type. triggerCommonService also reaches it for the MEDIA_PLAY_FROM_SEARCH action.
     */
    public Intent triggerVideoMusicSearchService(NativeAppActivity nativeAppActivity) {
        Intent intent = new Intent(nativeAppActivity.actionName);
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);
        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/*");
        intent.putExtra(SearchManager.QUERY, nativeAppActivity.parameterList.get(0).value.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Prefers a valid native activity with a declared action, built through triggerCommonService.
     * Otherwise it validates the native app link and builds its url, using the JSON builder for
     * one cpCode. Unlike most triggers, it never falls back to the quick-app or web links.
     */
    public Intent triggerWatchService(Context context, DockItemInfo dockItemInfo) {
        if (dockItemInfo.getAppClipInfo().deepLinkInfo != null
                && dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity != null) {
            NativeAppActivity nativeAppActivity = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity;
            if (checkNativeAppActivityInfo(context, nativeAppActivity) && nativeAppActivity.actionName != null) {
                return triggerCommonService(nativeAppActivity);
            }
        }
        // cpCode is read only after the native-activity path has been passed over.
        String cpCode = dockItemInfo.getAppClipInfo().baseInfo.cpCode;
        Log.i("ServiceLogicUtil", "cpCode is: " + cpCode);
        if (dockItemInfo.getAppClipInfo().deepLinkInfo == null
                || dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink == null) {
            Log.e("ServiceLogicUtil", "watch TV deepLinkInfo is null or nativeAppLink is null");
            return null;
        }

        NativeAppLink nativeAppLink = dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppLink;
        if (checkNativeDeepLink(context, nativeAppLink)) {
            if ("youku".equals(cpCode)) {
                return triggerYouKuService(nativeAppLink);
            } else {
                return dealUrl(context, nativeAppLink.parameterList,
                        nativeAppLink.url, nativeAppLink.pkgName);
            }
        }
        return null;
    }

    public Intent triggerWebUrlService(NativeAppActivity nativeAppActivity) {
        String value = nativeAppActivity.parameterList.get(0).value.toString();
        String lowerValue = value.toLowerCase();
        if ("com.google.android.apps.searchlite".equals(nativeAppActivity.pkgName)
                && !(lowerValue.startsWith("https://") || lowerValue.startsWith("http://"))) {
            value = "https://" + value;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        ComponentName cn = new ComponentName(nativeAppActivity.pkgName, nativeAppActivity.activityName);
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
