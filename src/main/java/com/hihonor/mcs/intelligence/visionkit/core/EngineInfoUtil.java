/*
 * Checks whether vision engines and their models can be used on the device, and reads model and
 * plugin version data. It combines plugin meta-data from PluginMetaDataUtil, calls to two content
 * providers and package split information. In getAvailability, plugin names are checked first.
 * Then, on a pool thread, an EngineInfo is built from the meta-data, engines with no version name
 * are rejected, and the resource-check provider is asked whether the engine's model path exists.
 * The caller waits one second on the main thread and twenty seconds on other threads. Provider
 * calls clear the Binder calling identity and restore it in a finally block. Handled failures come
 * back as empty collections, empty Optionals, null, a FeatureAbility value or -1 rather than as
 * exceptions.
 */
package com.hihonor.mcs.intelligence.visionkit.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.android.content.pm.ApplicationInfoEx;
import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.data.PresetModelVersionInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.PluginMetaDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
public class EngineInfoUtil {
    private static final String TAG = "EngineInfoUtil";
    private static final String KEY_BUSINESS = "user";
    private static final String BUNDLE_EXTRA_MODEL_PATH = "bundle_extra_model_path";
    private static final String BUNDLE_RESULT_IS_MODEL_EXIST = "bundle_result_is_model_exist";
    private static final String BUNDLE_EXTRA_ENGINE_NAME = "bundle_extra_ENGINE_NAME";
    /**
     * Provider used by the model-exists check and the preset-model version query; both pass the
     * engine name under BUNDLE_EXTRA_ENGINE_NAME.
     */
    private static final String CHECK_PROVIDER_AUTHORITIES =
            "content://com.hihonor.vision.utils.CheckResourceProvider";
    /**
     * Provider used by getModelVersion, where the caller's string is sent as the provider method
     * name.
     */
    private static final String FEATURE_EXTRACT_PROVIDER_CALL_URI =
            "content://com.hihonor.visionengine/featureExtract/call";
    public static final String BUNDLE_RESULT_MODEL_VERSION = "bundle_result_get_model_version";
    public static final String MODEL_NAME_IMAGE = "image";
    public static final String MODEL_NAME_TEXT = "text";
    private static final String BUNDLE_RESULT_PRESET_MODEL_VERSION =
            "bundle_result_preset_model_full_version";
    private static final String BUNDLE_PRESET_MODEL_RESOURCE_TYPE =
            "bundle_preset_model_resource_type";
    private static final String BUNDLE_RESULT_PRESET_MODEL_BRANCH =
            "bundle_result_preset_model_branch";
    private static final String BUNDLE_RESULT_PRESET_MODEL_COMPATIBLE_VERSION =
            "bundle_result_preset_model_compatible_version";
    /**
     * A feature entry must split on ':' into exactly two parts, a name and a version; other
     * entries are dropped.
     */
    private static final int FEATURE_MODEL_VALUE_LENGTH = 2;
    public static final int DEFAULT_INT_VALUE = 0;
    public static final int UNKNOWN_INT_VALUE = -1;
    public static final String KEY_BUNDLE_MODEL_NAME = "modelName";
    public static final String METHOD_GET_IMAGE_MODEL_VERSION = "getImageModelVersion";
    public static final String METHOD_GET_TEXT_MODEL_VERSION = "getTextModelVersion";
    public static final String METHOD_GET_CLIP_LABEL_MODEL_VERSION = "getClipLabelModelVersion";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_MODEL_VERSION = "modelVersion";
    private static final String METHOD_CHECK_PATH_EXIST = "checkPathExist";
    private static final String METHOD_CHECK_PRESET_MODEL_VERSION_INFO = "checkPresetModelVersionInfo";
    private static final String FEATURE_EXTRACT_PROVIDER_URI = "content://com.hihonor.visionengine/featureExtract/modelTable";
    private static final int DEFAULT_GET_ABILITY_AWAIT_TIME = 1000;
    // 20秒等待特性能力超时时间
    private static final int MAX_GET_ABILITY_AWAIT_TIME = 1000 * 20;
    /**
     * Versions must be strictly longer than this, because the last three characters are replaced.
     */
    private static final int FEATURE_MODEL_VERSION_MIN_LENGTH = 3;
    private EngineInfoUtil() {
    }

    /**
     * An engine with no version name in the meta-data counts as not configured, so the provider is
     * never called for it.
     */
    private static FeatureAbility checkEngineSupport(Context context, EngineInfo engineInfo) {
        if (TextUtils.isEmpty(engineInfo.getVersionName())) {
            VisionLog.warn(TAG, "engine information not config");
            return FeatureAbility.UN_SUPPORT;
        }
        return checkModelPath(context, engineInfo.getResourcePath(), engineInfo.getEngineName());
    }

    /**
     * An empty resource path means the engine needs no model files, so SUPPORT is returned without
     * a provider round trip.
     */
    private static FeatureAbility checkModelPath(
            final Context context, final String modelPath, String engineName) {
        if (TextUtils.isEmpty(modelPath)) {
            return FeatureAbility.SUPPORT;
        }
        return getPluginModelExist(context, METHOD_CHECK_PATH_EXIST, modelPath, engineName);
    }

    /**
     * Compares the current thread with the main looper's thread: 1000 ms on the main thread, 20000
     * ms on any other thread.
     */
    private static int getAbilityWaiteTime() {
        return (Thread.currentThread() == Looper.getMainLooper().getThread())
                ? DEFAULT_GET_ABILITY_AWAIT_TIME
                : MAX_GET_ABILITY_AWAIT_TIME;
    }
    /**
     * Null context or empty engine name fails fast. If no plugin names exist the result is
     * UN_SUPPORT, not a query failure. Otherwise the meta-data read and the provider check run
     * asynchronously and are bounded by getAbilityWaiteTime.
     */
    public static FeatureAbility getAvailability(Context context, String engineName) {
        if (context == null || TextUtils.isEmpty(engineName)) {
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        String[] allPluginNames = PluginMetaDataUtil.getAllPluginNames(context);
        if (allPluginNames == null || allPluginNames.length == 0) {
            VisionLog.warn(TAG, "plugin name list is empty");
            return FeatureAbility.UN_SUPPORT;
        }

        // supplyAsync with no executor runs on the common ForkJoinPool, so the provider call never
        // blocks the calling thread beyond the timeout.
        CompletableFuture<FeatureAbility> future = CompletableFuture.supplyAsync(new Supplier<FeatureAbility>() {
            @Override
            public FeatureAbility get() {
                Bundle bundle = PluginMetaDataUtil.getMetaData(context);
                if (bundle == null) {
                    VisionLog.warn(TAG, "meta data is null");
                    return FeatureAbility.QUERY_ABILITY_FAILED;
                }
                EngineInfo info = new EngineInfo(bundle, engineName);
                return checkEngineSupport(context, info);
            }
        });
        try {
            // On timeout, get gives up waiting but does not cancel the task; the pool thread may
            // still finish the provider call, and its result is discarded.
            return future.get(getAbilityWaiteTime(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            VisionLog.error(TAG, "Execution exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "Interrupted exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        } catch (TimeoutException e) {
            VisionLog.error(TAG, "timeOut exception");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
    }

    /**
     * Returns the engine's version name from meta-data, or empty when the context, meta-data or
     * appId is missing, or when EngineInfo has no version name.
     */
    private static Optional<String> getEngineInfoByConfig(Context context , String appId) {
        if (context == null) {
            VisionLog.warn(TAG, "context is null");
            return Optional.empty();
        }
        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "get engine info meta data is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(appId)) {
            VisionLog.error(TAG, "plugin engine name info no config the appId: "+appId);
            return Optional.empty();
        }
        EngineInfo engineInfo = new EngineInfo(bundle, appId);
        return Optional.ofNullable(engineInfo.getVersionName());
    }

    /**
     * Reads a '|'-separated list of name:version pairs stored in meta-data under the given key.
     * The last three characters of each version are replaced with "000". For example
     * "a:1234567|b:12|c" gives {a=1234000}; "b" is dropped because its version has only two
     * characters, and "c" because it has no ':'.
     */
    public static Map<String, String> getFeatureVersion(Context context, String featureVersionArray) {
        Map<String, String> versionStrings = new HashMap<>();
        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data is null");
            return versionStrings;
        }
        String featurers = bundle.getString(featureVersionArray);
        if (TextUtils.isEmpty(featurers)) {
            return versionStrings;
        }
        // The bar is escaped because split takes a regular expression, where an unescaped '|'
        // would match the empty string.
        String[] versionValue = featurers.split("\\|");

        for (String value : versionValue) {
            String[] featureValue = value.split(":");
            if (featureValue.length == FEATURE_MODEL_VALUE_LENGTH) {
                String version = featureValue[1];
                if (!TextUtils.isEmpty(version) && version.length() > FEATURE_MODEL_VERSION_MIN_LENGTH) {
                    // Keeps all but the last three characters and appends "000", e.g. "2005"
                    // becomes "2000".
                    version = version.substring(0, version.length() - 3) + "000";
                    versionStrings.put(featureValue[0], version);
                }
            }
        }
        return versionStrings;
    }
    /**
     * Returns a new empty list when the input is bad, the provider is absent or the result lacks
     * the key, so callers never get null.
     */
    public static List<String> getModelVersion(Context context, String jsonString) {
        if (context == null || TextUtils.isEmpty(jsonString)) {
            VisionLog.warn(TAG, "get model version param is error");
            return new ArrayList<>();
        }
        Uri uri = Uri.parse(FEATURE_EXTRACT_PROVIDER_CALL_URI);
        // Acquiring the client only checks that the provider is installed. It is closed right
        // away, and the actual call goes through the ContentResolver.
        ContentProviderClient providerClient =
                context.getContentResolver().acquireContentProviderClient(uri);
        if (providerClient == null) {
            return new ArrayList<>();
        }
        providerClient.close();
        Bundle extras = new Bundle();
        // jsonString is the provider method name and the extras bundle is empty; the provider
        // decides what to return for it.
        Bundle bundle = context.getContentResolver().call(uri, jsonString, "", extras);
        if (bundle == null) {
            VisionLog.warn(TAG, "get model version bundle result is null");
            return new ArrayList<>();
        }

        ArrayList<String> arrayList = bundle.getStringArrayList(BUNDLE_RESULT_MODEL_VERSION);
        if (arrayList == null) {
            return new ArrayList<>();
        }
        return arrayList;
    }

    /**
     * Reads a version string directly from meta-data under bundleKey. Bad arguments yield an empty
     * string, while missing meta-data or an empty value yields null, so callers must handle both.
     */
    public static String getModelVersionFromModelName(Context context, String bundleKey) {
        if (context == null || TextUtils.isEmpty(bundleKey)) {
            VisionLog.warn(TAG, "get model version is error");
            return "";
        }

        Bundle bundle = PluginMetaDataUtil.getMetaData(context);
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data is null");
            return null;
        }
        String version = bundle.getString(bundleKey);
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        return version;
    }
    /**
     * Unlike getAvailability, no provider call is made here. Every feature listed for jsonFile in
     * the meta-data is marked SUPPORT, and the map stays empty on any failure.
     */
    public static HashMap<String, FeatureAbility> getMulAvailability(Context context, String jsonFile) {
        HashMap<String, FeatureAbility> featureStatusMap = new HashMap<>();
        if (context == null || TextUtils.isEmpty(jsonFile)) {
            return featureStatusMap;
        }
        String[] allPluginNames = PluginMetaDataUtil.getAllPluginNames(context);
        if (allPluginNames == null || allPluginNames.length == 0) {
            VisionLog.warn(TAG, "plugin name list is empty");
            return featureStatusMap;
        }

        // Only the meta-data read runs asynchronously, under the same thread-dependent timeout as
        // getAvailability. Each caught exception leaves bundle null and leads to the empty-map
        // return below.
        CompletableFuture<Bundle> metaDataFuture = CompletableFuture.supplyAsync(
                () -> PluginMetaDataUtil.getMetaData(context));
        Bundle bundle = null;
        try {
            bundle = metaDataFuture.get(getAbilityWaiteTime(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            VisionLog.error(TAG, "bundle exception exception; bundle is null");
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "bundle interrupted exception; bundle is null");
        } catch (TimeoutException e) {
            VisionLog.error(TAG, "bundle timeOut exception; bundle is null");
        }
        if (bundle == null) {
            VisionLog.warn(TAG, "meta data bundle is null");
            return featureStatusMap;
        }
        EngineInfo engineInfo = new EngineInfo(bundle, jsonFile);
        List<String> features = engineInfo.getFeatures();
        if (features == null || features.isEmpty()) {
            VisionLog.warn(TAG, "engine information not config");
            return featureStatusMap;
        }
        // Duplicate feature names collapse into one key, since the map keeps one entry per name.
        features.forEach(e -> featureStatusMap.put(e, FeatureAbility.SUPPORT));
        return featureStatusMap;
    }

    /**
     * Returns null rather than an empty Optional when no version name is configured.
     */
    public static String getPluginEngineVersionInfo(Context context, String appId) {
        VisionLog.info(TAG, "get plugin engine info");
        return getEngineInfoByConfig(context , appId).orElse(null);
    }

    /**
     * Any empty argument gives QUERY_ABILITY_FAILED. A missing provider, a caught exception or a
     * null reply also gives QUERY_ABILITY_FAILED. A reply with the flag true gives SUPPORT; false
     * or an absent flag gives MODEL_UN_DOWNLOADED, since getBoolean defaults to false.
     */
    private static FeatureAbility getPluginModelExist(Context context, String key,
            String modelPath, String engineName) {
        if (context == null || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(modelPath) || TextUtils.isEmpty(engineName)) {
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        Uri uri = Uri.parse(CHECK_PROVIDER_AUTHORITIES);
        Bundle sendBundle = new Bundle();
        sendBundle.putString(BUNDLE_EXTRA_MODEL_PATH, modelPath);
        sendBundle.putString(BUNDLE_EXTRA_ENGINE_NAME, engineName);
        Bundle bundle = null;
        // The provider call is made under this process's identity rather than that of any IPC
        // caller on this thread. The finally block restores the caller's identity, even on the
        // early return below.
        final long callingToken = Binder.clearCallingIdentity();
        try {
            ContentProviderClient providerClient =
                    context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (providerClient == null) {
                return FeatureAbility.QUERY_ABILITY_FAILED;
            }
            // As in getModelVersion, the unstable client is acquired only to confirm the provider
            // exists.
            providerClient.close();
            bundle = context.getContentResolver().call(uri, key, "", sendBundle);
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            VisionLog.error(TAG, "securityException no permission");
        } finally {
            Binder.restoreCallingIdentity(callingToken);
        }
        if (bundle == null) {
            VisionLog.error(TAG, "plugin check resource exist failed");
            return FeatureAbility.QUERY_ABILITY_FAILED;
        }
        // Only a reply is needed to distinguish "not downloaded" from "query failed"; here the
        // provider answered.
        boolean isModelExist = bundle.getBoolean(BUNDLE_RESULT_IS_MODEL_EXIST);
        if (isModelExist) {
            VisionLog.info(TAG, "plugin resource files is exist");
            return FeatureAbility.SUPPORT;
        } else {
            VisionLog.error(TAG, "plugin resource is not exist");
            return FeatureAbility.MODEL_UN_DOWNLOADED;
        }
    }

    /**
     * Sends the resource type and engine name to the resource-check provider with no presence
     * check first. Missing reply fields become empty strings, so a non-null reply always yields a
     * present Optional, possibly with all-empty values.
     */
    public static Optional<PresetModelVersionInfo> getPresetModelVersionInfo(Context context,
                                                                  String engineName,
                                                                  String modelResourceType) {
        PresetModelVersionInfo presetModelVersionInfo;
        if (context == null || TextUtils.isEmpty(modelResourceType)) {
            return Optional.empty();
        }
        VisionLog.debug(TAG, modelResourceType + ",getPresetModelVersionInfo start...");
        Uri uri = Uri.parse(CHECK_PROVIDER_AUTHORITIES);
        Bundle sendBundle = new Bundle();
        sendBundle.putString(BUNDLE_PRESET_MODEL_RESOURCE_TYPE, modelResourceType);
        sendBundle.putString(BUNDLE_EXTRA_ENGINE_NAME, engineName);
        Bundle bundle = null;
        // Same identity clearing and restoring as getPluginModelExist, so the provider sees this
        // process as the caller.
        final long callingToken = Binder.clearCallingIdentity();
        try {
            bundle = context.getContentResolver().call(uri, METHOD_CHECK_PRESET_MODEL_VERSION_INFO, "", sendBundle);
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            VisionLog.error(TAG, "securityException no permission");
        } finally {
            Binder.restoreCallingIdentity(callingToken);
        }
        if (bundle == null) {
            VisionLog.error(TAG, modelResourceType + ",getPresetModelVersionInfo failed");
            return Optional.empty();
        }
        String fullVersion = bundle.getString(BUNDLE_RESULT_PRESET_MODEL_VERSION, "");
        String branchId = bundle.getString(BUNDLE_RESULT_PRESET_MODEL_BRANCH, "");
        String compatibleVersion = bundle.getString(BUNDLE_RESULT_PRESET_MODEL_COMPATIBLE_VERSION, "");
        presetModelVersionInfo = new PresetModelVersionInfo(fullVersion, branchId, compatibleVersion);
        VisionLog.debug(TAG, modelResourceType + ",get preset model info: " + presetModelVersionInfo);
        return Optional.of(presetModelVersionInfo);
    }

    /**
     * Returns -1 for empty arguments, a null PackageManager or an uninstalled package. It returns
     * 0 when split data is missing or no matching split passes the flag checks. Otherwise it
     * returns the version code of the split whose name equals versionName.
     */
    public static int queryPluginVersion(Context context, String packageName, String versionName)
    {
        Context mContext = context;
        String wrongMessage = "queryPluginVersion, but params is empty";
        if (mContext == null || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionName)) {
            VisionLog.error("EngineInfoUtil", wrongMessage);
            return -1;
        } else {
          PackageManager packageManager = mContext.getPackageManager();
          if (packageManager == null) {
              wrongMessage = "queryPluginVersion, packageManager is null";
              VisionLog.error("EngineInfoUtil", wrongMessage);
              return -1;
          } else {
              try {
                // The flags value is passed through unchanged; the split version and flag arrays
                // are read from the returned ApplicationInfo.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 8192);

                int[] appSplitVersions = ApplicationInfoEx.getSplitVersionCodes(appInfo);
                int[] appSplitFlags = ApplicationInfoEx.getHwSplitFlags(appInfo);

                // A package without split arrays has no split to match, so 0 is returned rather
                // than the -1 error value.
                if (appSplitVersions == null || appSplitFlags == null || appInfo.splitNames == null) {
                    return 0;
                }

                // Assumes the flag and version arrays are indexed in step with splitNames.
                for (int i = 0; i < appInfo.splitNames.length; ++i) {
                        int flag = appSplitFlags[i];
                        // Flag bits are checked in order: a split with 0x20000000 set is skipped,
                        // then one with 0x40000000 clear, then one with the top bit clear. Only a
                        // split passing all three checks is compared by name.
                        if ((0x20000000 & flag) != 0) {
                            wrongMessage = "queryPluginVersion, configuration:" +
                                appInfo.splitNames[i];
                            VisionLog.warn("EngineInfoUtil", wrongMessage);
                            continue;
                        } else if ((0x40000000 & flag) == 0) {
                            wrongMessage = "queryPluginVersion, unknown split:" +
                                    appInfo.splitNames[i];
                            VisionLog.warn("EngineInfoUtil", wrongMessage);
                            continue;
                        } else if ((flag & 0x80000000) == 0) {
                            wrongMessage = "queryPluginVersion, dynamic-feature:" +
                                    appInfo.splitNames[i];
                            VisionLog.warn("EngineInfoUtil", wrongMessage);
                            continue;
                        } else {
                            if (versionName.equals(appInfo.splitNames[i])) {
                                wrongMessage = "queryPluginVersion, plugin:" + appInfo.splitNames[i] +
                                        ", version:" + appSplitVersions[i];
                                VisionLog.info("EngineInfoUtil", wrongMessage);
                                return appSplitVersions[i];
                            } else {
                                continue;
                            }
                        }

                }
                // Reached when every split was skipped or none matched by name.
                return 0;
              } catch (PackageManager.NameNotFoundException e) {
                wrongMessage = "queryPluginVersion, app is not installed:" + packageName;
                VisionLog.error("EngineInfoUtil", wrongMessage);
                return -1;
              }
          }
        }
    }
}
