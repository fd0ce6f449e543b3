/*
 * Serves several CLIP-related image tasks through one client, with the tasks keyed in the model-id
 * map combined into a feature bitmask. When that mask holds only CLIP and/or CLIP_FINE_TUNE bits,
 * open, clipPackage and close are delegated to an ImageFeatureExtractor built in the constructor.
 * Otherwise they use the inherited binder engine, and the parameters are converted to a Bundle.
 * Before dispatching, clipPackage rejects a non-positive mask, a mask asking for tasks that were
 * not opened at construction, and invalid parameters. Static helpers report per-task availability
 * and the label model versions compatible with the newest CLIP model.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageParam;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageResult;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageTask;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * clip packager interface
 */
@SuppressLint("RestrictedApi")
public class ClipPackager extends VisionBinderClient {
    private static final String TAG = "ClipPackager";
    private static final String ENGINE_NAME = "clip_package_engine";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int DETECT_WAIT_TIME = 5000;
    private static final int PREPARE_WAIT_TIME = 5000;
    /**
     * This is the bitmask of tasks opened at construction. clipPackage checks each request against
     * it, and it decides isOnlyNeedClip.
     */
    private long openedFeature = 0L;
    private ImageFeatureExtractor imageFeatureExtractor;
    /**
     * Fixed at construction, this flag picks which backend handles open, clipPackage and close for
     * the life of the object.
     */
    private final boolean isOnlyNeedClip;

    protected ClipPackager(Context context, int keepAlivetime, String clientName,
        HashMap<ClipPackageTask, String> modelIdMap, Map<Object, Object> initParam) {
        super(context, ENGINE_NAME, keepAlivetime, initParam);
        // The mask has to be built before isOnlyNeedClip is computed from it on the next lines.
        setOpenedFeature(modelIdMap);
        VisionLog.info(TAG, "need opened feature is " + this.openedFeature);
        isOnlyNeedClip = isOnlyNeedClip(openedFeature);
        if (isOnlyNeedClip) {
            // The extractor gets the CLIP entry of the map, which is null when only CLIP_FINE_TUNE
            // was keyed. It also gets an empty init map of its own.
            imageFeatureExtractor = ImageFeatureExtractor.getClient(context, keepAlivetime,
                    modelIdMap.get(ClipPackageTask.CLIP), clientName, new HashMap<>());
        }
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * CLIP is tried first. If its bit is set and the extractor returns a result, that
     * single-vector result is returned and fine-tuning is not run, even when both bits were
     * requested. A null extraction result falls through to the fine-tune check.
     */
    private VisionResult<ClipPackageResult> featureExtract(ClipPackageParam param, long inputFeature) {
        if (ClipPackageTask.isTaskNeeded(inputFeature, ClipPackageTask.CLIP) && this.imageFeatureExtractor != null) {
            VisionResult<ImageFeatureVector> featureExtractResult = this.imageFeatureExtractor.imageFeatureExtract(param.getImage());
            if (featureExtractResult != null) {
                if (featureExtractResult.getResult() != null) {
                    List<ImageFeatureVector> clipVectorResult = new ArrayList<>();
                    clipVectorResult.add(featureExtractResult.getResult());
                    ClipPackageResult clipPackageResult = new ClipPackageResult(clipVectorResult, null, null);
                    return new VisionResult<>(featureExtractResult.getResultCode(), clipPackageResult);
                }
                return new VisionResult<>(featureExtractResult.getResultCode(), null);
            }
        }
        if (ClipPackageTask.isTaskNeeded(inputFeature, ClipPackageTask.CLIP_FINE_TUNE)
            && this.imageFeatureExtractor != null) {
            // Fine-tuning needs a valid input vector list. Otherwise code 200 is returned without
            // calling the extractor.
            if (!ClipPackageParam.isVectorValid(param.getImageFeatureVectorList())) {
                return new VisionResult<>(200, null);
            }
            VisionResult<List<ImageFeatureVector>> updateResult =
                this.imageFeatureExtractor.updateImageFeature(param.getImageFeatureVectorList());
            if (updateResult == null) {
                return new VisionResult<>(101, null);
            }
            if (updateResult.getResult() != null) {
                List<ImageFeatureVector> clipVectorResult = new ArrayList<>();
                clipVectorResult.addAll(updateResult.getResult());
                ClipPackageResult clipPackageResult = new ClipPackageResult(clipVectorResult, null, null);
                return new VisionResult<>(updateResult.getResultCode(), clipPackageResult);
            }
            return new VisionResult<>(updateResult.getResultCode(), null);
        }
        // Code 101 covers a missing extractor and a mask with neither CLIP bit set.
        return new VisionResult<>(101, null);
    }

    /**
     * Return the FeatureAbility of this {@link ClipPackager}.
     *
     * @param applicationContext the context of application.
     * @return {code Map<ClipPackageTask, FeatureAbility>} the availability of this {@link ClipPackager}
     */
    public static Map<ClipPackageTask, FeatureAbility> getAvailability(Context applicationContext) {
        // Three engines are queried, but the map has only CLIP and CLIP_LABEL keys. The package
        // engine's own ability is used only to gate CLIP_LABEL.
        FeatureAbility clipPackageAbility = EngineInfoUtil.getAvailability(applicationContext, ENGINE_NAME);
        FeatureAbility clipAbility = EngineInfoUtil.getAvailability(applicationContext, "image_feature_extract_engine");
        FeatureAbility clipLabelAbility =
                EngineInfoUtil.getAvailability(applicationContext, "clip_label_detect_engine");
        FeatureAbility clipLabelResult = clipLabelAbility;
        // For example, label engine SUPPORT with package engine UN_SUPPORT reports CLIP_LABEL as
        // UN_SUPPORT. Any other label value passes through unchanged.
        if (clipLabelAbility == FeatureAbility.SUPPORT && clipPackageAbility != FeatureAbility.SUPPORT) {
            clipLabelResult = FeatureAbility.UN_SUPPORT;
        }
        VisionLog.info(TAG, "clipPackageAbility:" + clipPackageAbility + "clipAbility:" + clipAbility +
                ",clipLabelAbility:" + clipLabelAbility);
        Map<ClipPackageTask, FeatureAbility> result = new HashMap<>();
        result.put(ClipPackageTask.CLIP, clipAbility);
        result.put(ClipPackageTask.CLIP_LABEL, clipLabelResult);
        return result;
    }

    /**
     * Create an {@link ClipPackager} object from options.
     *
     * @param appContext the context of application.
     * @param keepAlivetime the keep alive time.
     * @param clientName the name of client.
     * @param modelIdMap the model type map for each task.
     * @param requestParams the initiating parameters.
     * @return {@link ClipPackager} the object of {@link ClipPackager} type
     */
    public static ClipPackager getClient(Context appContext, int keepAlivetime, String clientName,
        HashMap<ClipPackageTask, String> modelIdMap, Map<Object, Object> requestParams) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Missing maps give a null client here rather than an exception.
        if (modelIdMap == null || requestParams == null) {
            VisionLog.error(TAG, "clip package feature model map is null");
            return null;
        }
        int visionKeepAlivetime = (keepAlivetime > MAX_KEEP_ALIVE_TIME) ? MAX_KEEP_ALIVE_TIME : keepAlivetime;
        // The caller's map is changed in place: the service name, the whole model-id map and the
        // client name are added before it reaches the base constructor.
        requestParams.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        requestParams.put("clip_package_feature_model_map", modelIdMap);
        requestParams.put("businessName", clientName);
        return new ClipPackager(appContext, visionKeepAlivetime, clientName, modelIdMap, requestParams);
    }

    /**
     * get model versions
     *
     * @param context the context of application.
     * @return The model version list of different tasks.
     */
    public static Map<ClipPackageTask, List<String>> getModelVersions(Context context) {
        // Returns the CLIP versions as fetched, plus those CLIP_LABEL versions whose first six
        // characters match the newest CLIP version. When either list is null, the CLIP list is
        // empty, or the newest version is not nine characters long, CLIP_LABEL maps to an empty
        // list.
        List<String> clipModelVersion = ImageFeatureExtractor.getModelVersion(context);
        List<String> clipLabelModelVersion = ClipLabelDetector.getModelVersion(context);
        List<String> ret = new ArrayList<>();

        // 俩个模型版本号都不为空
        if (clipModelVersion != null && clipLabelModelVersion != null && !clipModelVersion.isEmpty()) {
            // The list from ImageFeatureExtractor is sorted in place by String order, so the
            // newest version is the lexically largest. For example, "100200300" sorts after
            // "100200299".
            Collections.sort(clipModelVersion);
            String latestVersion = clipModelVersion.get(clipModelVersion.size() - 1);
            // 版本号长度必须是9位
            if (latestVersion.length() == 9) {
                // 迭代clipLabel的所有版本信息，找出跟clip最新版本大版本一致的
                clipLabelModelVersion.forEach((version) -> {
                    // 长度为9，只取前6位跟clip最新版本做对比
                    if (version.length() == 9 && latestVersion.regionMatches(0, version, 0, 6)) {
                        ret.add(version);
                    }
                });
            }
        }
        Map<ClipPackageTask, List<String>> result = new HashMap<>();
        // The CLIP entry may be null when no versions were found. The CLIP_LABEL entry is never
        // null.
        result.put(ClipPackageTask.CLIP, clipModelVersion);
        result.put(ClipPackageTask.CLIP_LABEL, ret);
        return result;
    }

    /**
     * Return true if the task requires only clip.
     */
    private boolean isOnlyNeedClip(long feature) {
        // True only when the mask is exactly CLIP, exactly CLIP_FINE_TUNE, or exactly both. Any
        // other task bit sends work to the binder engine.
        return feature == ClipPackageTask.CLIP.getFeature()
            || feature == ClipPackageTask.CLIP_FINE_TUNE.getFeature()
            || feature == (ClipPackageTask.CLIP.getFeature() | ClipPackageTask.CLIP_FINE_TUNE.getFeature());
    }

    private void setOpenedFeature(HashMap<ClipPackageTask, String> clipPackageFeatureModelMap) {
        // Null task keys are skipped, and repeated tasks set the same bit again.
        clipPackageFeatureModelMap.keySet().forEach((task) -> {
            if (task != null) {
                openedFeature |= task.getFeature();
            }
        });
        // Opening CLIP always opens CLIP_FINE_TUNE too, so a map keyed only by CLIP still accepts
        // fine-tune requests.
        if (ClipPackageTask.isTaskNeeded(openedFeature, ClipPackageTask.CLIP)) {
            openedFeature |= ClipPackageTask.CLIP_FINE_TUNE.getFeature();
        }
    }

    /**
     * prepare to clipPackage image
     *
     * @return prepare code.
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (isOnlyNeedClip) {
            if (imageFeatureExtractor != null) {
                // In extractor mode the inherited engine is never opened. The extractor's own code
                // is returned.
                return imageFeatureExtractor.open();
            }
            VisionLog.info(TAG, "imageFeatureExtractor client is null.");
            // Code 101 is returned if the extractor was not created.
            return 101;
        } else {
            int code = super.open(new Bundle(), PREPARE_WAIT_TIME);
            VisionLog.info(TAG, "open cope is " + code);
            return code;
        }
    }

    /**
     * get result of clip package
     *
     * @param image   the image to be detected.
     * @param features the features of clip package.
     * @return result of the detect.
     */
    public VisionResult<ClipPackageResult> clipPackage(ClipPackageParam image, long features) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "opened feature is " + openedFeature + ", needed feature is " + features);

        // A zero or negative mask is treated as invalid input, code 200.
        if (features <= 0) {
            return new VisionResult<>(200, null);
        }
        // Code 602 reports that the request includes a task whose model was not opened when this
        // client was created.
        if (!ClipPackageTask.isAllModelsOpenedBefore(openedFeature, features)) {
            return new VisionResult<>(602, null);
        }
        if (!ClipPackageParam.isParamValid(image, features)) {
            VisionLog.error(TAG, "clip package param is not valid");
            return new VisionResult<>(200, null);
        }
        if (isOnlyNeedClip) {
            // Extractor mode returns here without building a Bundle.
            return featureExtract(image, features);
        }

        Bundle inputBundle = image.convertToBundle();
        // The requested mask travels with the converted parameters so the engine runs only those
        // tasks.
        inputBundle.putLong("input_detect_feature", features);
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        if (null == resultBundle) {
            return new VisionResult<>(101, null);
        } else {
            // A fresh ClipPackageResult reads the reply Bundle and produces both the result code
            // and the payload.
            return (new ClipPackageResult()).convertToVisionResult(resultBundle);
        }
    }

    /**
     * close the clip packager
     *
     */
    public void close() {
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        // Only one path is closed, never both. Once the extractor has been cleared, a later call
        // does nothing.
        if (isOnlyNeedClip) {
            if (imageFeatureExtractor != null) {
                imageFeatureExtractor.close();
                imageFeatureExtractor = null;
            }
        } else {
            // The engine close sends a fresh empty Bundle and leaves this object's fields
            // unchanged.
            super.close(new Bundle());
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
