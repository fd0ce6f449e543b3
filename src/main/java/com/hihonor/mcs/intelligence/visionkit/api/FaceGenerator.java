/*
 * Wraps a face-generation engine reached through VisionBinderClient, together with local face-box
 * geometry and a cloud risk check. Callers obtain a client with getClient and call open.
 * getGenerateFaceType then reports which original and reference face pairs pass the engine's pose
 * thresholds. generateFace sends face ids and per-face data in one Bundle through process and
 * reads back generated bitmaps keyed by original face id; cancel stops a session by its id and
 * close releases the engine. expandFaceRect is pure in-process math, getPictureRiskType
 * authenticates and uploads one bitmap through FaceGenerateCloudTool, and all public calls except
 * getAvailability, expandFaceRect and getGenerateConfig throw IllegalThreadStateException on the
 * main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandInput;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandResult;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenInputData;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenerateData;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenerateType;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FacePoseThreshold;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceRiskControlResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.tool.FaceGenerateCloudTool;
import com.hihonor.mcs.intelligence.visionkit.tool.UpLoadFileParams;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client bound to the engine named by ENGINE_NAME. Instances come only from getClient because the
 * constructor is private, and the engine name, keep-alive and init parameters go to the
 * VisionBinderClient superclass.
 */
@SuppressLint("RestrictedApi")
public class FaceGenerator extends VisionBinderClient {

    private static final String TAG = "FaceGenerator";

    private static final String ENGINE_NAME = "face_generate_engine";

    /**
     * Upper bound applied to keepAlive in getClient.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Timeout handed to super.open when the engine is prepared.
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Timeout handed to super.process for one generateFace call, so a whole generation batch must
     * finish within it.
     */
    private static final int GENERATE_WAIT_TIME = 20000;

    /**
     * Private so that getClient's main-thread check, keep-alive cap and businessName injection
     * always run first. The authorization flag and a ResourceInfo for this engine are added to the
     * inherited baseBundle after super(...) has run.
     */
    private FaceGenerator(Context appContext, int keepAlive, boolean isAuthorization,
            Map<Object, Object> initParams) {
        super(appContext, ENGINE_NAME, keepAlive, initParams);
        baseBundle.putBoolean("isAuthorization", isAuthorization);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }


    /**
     * Checks yaw, roll and pitch of one face against inclusive [min, max] ranges taken from the
     * engine thresholds. A range that is null or not exactly two values makes that axis fail, so a
     * missing threshold rejects the face rather than accepting it. Example: yaw range {-20, 20}
     * accepts yaw 20 and rejects 20.5. True is returned only when all three axes pass.
     */
    private boolean getPoseIsSatisfy(FacePoseThreshold rangeObj, String faceId,
                                     FaceGenInputData faceGenInputData) {
        float[] yawRange = rangeObj.getYawRange();
        float[] rollRange = rangeObj.getRollRange();
        float[] pitchRange = rangeObj.getPitchRange();

        float targetYaw = faceGenInputData.getYaw();
        float targetRoll = faceGenInputData.getRoll();
        float targetPitch = faceGenInputData.getPitch();

        boolean isYawSatisfy = false;
        boolean isRollSatisfy = false;
        boolean isPitchSatisfy = false;
        if (yawRange == null || yawRange.length != 2) {
            VisionLog.warn(TAG, "pose yaw not satisfy " + faceId);
        } else {
            isYawSatisfy = targetYaw >= yawRange[0] && targetYaw <= yawRange[1];
        }
        if (rollRange == null || rollRange.length != 2) {
            VisionLog.warn(TAG, "pose roll not satisfy " + faceId);
        } else {
            isRollSatisfy = targetRoll >= rollRange[0] && targetRoll <= rollRange[1];
        }
        if (pitchRange == null || pitchRange.length != 2) {
            VisionLog.warn(TAG, "pose pitch not satisfy " + faceId);
        } else {
            isPitchSatisfy = targetPitch >= pitchRange[0] && targetPitch <= pitchRange[1];
        }
        if (!(isYawSatisfy && isRollSatisfy && isPitchSatisfy)) {
            VisionLog.warn(TAG, "faceId: " + faceId + " isYawSatisfy: "
                    + isYawSatisfy + "; isRollSatisfy: " + isRollSatisfy +
                    "; isPitchSatisfy: " + isPitchSatisfy);
            return false;
        }
        return true;
    }

    /**
     * Turns one detected face box into two rectangles. The first is a square face box whose side
     * is the source box height, capped at the image width, stored in faceRectMap. The second is a
     * crop expandRatio times that square, centred on it and clipped to the image, stored in
     * expandImgRectMap. The untouched input box goes to srcFaceRectOutMap under the same id. The
     * top edge and height of the face box are never changed.
     */
    private void buildCropImgFaceRect(String faceId, Rect srcFaceRect, int srcWidth,
                                      int srcHeight, float expandRatio, Map<String, Rect> faceRectMap,
                                      Map<String, Rect> srcFaceRectOutMap, Map<String, Rect> expandImgRectMap) {
        srcFaceRectOutMap.put(faceId, srcFaceRect);
        int srcFaceW = srcFaceRect.width();
        int srcFaceH = srcFaceRect.height();
        VisionLog.debug(TAG, "repair srcFaceRect xywh: " + srcFaceRect.left +
                "_" + srcFaceRect.top + "_" + srcFaceW + "_" + srcFaceH);
        int faceX = srcFaceRect.left;
        int faceY = srcFaceRect.top;
        // The square side comes from the height, so a wide box is narrowed and a tall box widened.
        // Capping at srcWidth keeps the side from exceeding the image width.
        int faceW = Math.min(srcFaceRect.height(), srcWidth);
        int faceH = srcFaceRect.height();
        // Wide box: the left edge moves right by half the excess so the square sits in the middle.
        // Example: left 0, width 200, height 100 gives temp 50 and a square spanning x 50..150.
        // The square stays inside the original box, so no clamping is needed here.
        if (srcFaceW > srcFaceH) {
            int temp = (srcFaceW - srcFaceH) / 2;
            faceX = srcFaceRect.left + temp;
            VisionLog.debug(TAG, "srcFaceW > srcFaceH " + temp + " " + faceX);
        } else if (srcFaceW < srcFaceH) {
            int temp = (srcFaceH - srcFaceW) / 2;
            if (srcFaceRect.left - temp <= 0) {
                faceX = 0;
            } else if (srcFaceRect.right + temp >= srcWidth) {
                // Near the right edge the square is aligned to end at srcWidth. It is floored at 0
                // when the image is narrower than the face height.
                faceX = Math.max(0, srcWidth - srcFaceH);
            } else {
                faceX = srcFaceRect.left - temp;
            }
            VisionLog.debug(TAG, "srcFaceW < srcFaceH " + temp + " " + faceX);
        }
        VisionLog.debug(TAG, "repair faceRect xywh: " + faceX + "_" + faceY + "_" + faceW + "_" + faceH);
        Rect faceRect = new Rect(faceX, faceY, faceX + faceW, faceY + faceH);
        faceRectMap.put(faceId, faceRect);
        // The casts truncate the scaled sizes. Each size is then capped to the image dimension so
        // the crop never exceeds the image.
        int newCropW = (int) (faceW * expandRatio);
        int newCropH = (int) (faceH * expandRatio);
        newCropW = Math.min(newCropW, srcWidth);
        newCropH = Math.min(newCropH, srcHeight);
        VisionLog.debug(TAG, "newCropW " + newCropW + " newCropH " + newCropH);
        // 以人脸框为中心扩大，并限制在原图范围内
        int x1 = faceX - (newCropW - faceW) / 2;
        int y1 = faceY - (newCropH - faceH) / 2;
        // Clamping the start to 0 keeps the crop size instead of shrinking it, so a crop touching
        // the top or left edge is no longer centred. Continuing the example with expandRatio 2 and
        // image height 300: the crop is 240x240, x1 = 70 - 60 = 10, and y1 = 50 - 60 = -10 becomes
        // 0, giving (10,0)-(250,240).
        x1 = Math.max(0, x1);
        y1 = Math.max(0, y1);
        int cropW = newCropW;
        int cropH = newCropH;
        // Only overflow past the right and bottom edges is trimmed. A crop that starts inside the
        // image keeps a positive width and height.
        if (x1 + newCropW > srcWidth) {
            cropW = srcWidth - x1;
        }
        if (y1 + newCropH > srcHeight) {
            cropH = srcHeight - y1;
        }
        VisionLog.debug(TAG, "xywh: " + x1 + "_" + y1 + "_" + cropW + "_" + cropH);
        expandImgRectMap.put(faceId, new Rect(x1, y1, x1 + cropW, y1 + cropH));
    }

    /**
     * Flattens the map into two parallel lists stored under separate keys. An entry with a null
     * key or value is skipped from both lists together, so index i of the ids still matches index
     * i of the data bundles.
     */
    private void putFaceDataMapToBundle(Bundle targetBundle, Map<String, FaceGenInputData> faceDataMap) {
        List<String> massFaceIds = new ArrayList<>();
        List<Bundle> massFaceBundles = new ArrayList<>();
        faceDataMap.forEach((key, value) -> {
            if (key == null || value == null) {
                VisionLog.error(TAG, "putFaceDataMapToBundle failed, faceData is null");
                return;
            }
            massFaceIds.add(key);
            massFaceBundles.add(value.convertToBundle());
        });
        // These casts hold because both lists were created as ArrayList above.
        targetBundle.putStringArrayList("bundle_key_face_data_map_key", (ArrayList<String>) massFaceIds);
        targetBundle.putParcelableArrayList("bundle_key_face_data_map_values",
                (ArrayList<? extends Parcelable>) massFaceBundles);
    }

    /**
     * Reads the engine reply as parallel key and value lists and rebuilds a map from original face
     * id to generated data. Returns null when either list is missing or their sizes differ. A
     * value that FaceGenerateData cannot convert is skipped, so the map can hold fewer entries
     * than the reply.
     */
    private Map<String, FaceGenerateData> getFaceGenDataMapFromBundle(Bundle resultBundle,
                                                                      Map<String, FaceGenInputData> inputDataMap) {
        List<String> bitmapMapKeys = resultBundle.getStringArrayList(
                "bundle_key_generate_data_key");
        List<Parcelable> bitmapMapValues = resultBundle.getParcelableArrayList(
                "bundle_key_generate_data_value");
        if (bitmapMapKeys == null || bitmapMapValues == null
                || bitmapMapKeys.size() != bitmapMapValues.size()) {
            VisionLog.error(TAG, "getFaceGenDataMapFromBundle failed, keys or values is null");
            return null;
        }
        Map<String, FaceGenerateData> massageBitmapMap = new HashMap<>();
        for (int i = 0; i < bitmapMapKeys.size(); i++) {
            FaceGenerateData faceGenerateData = new FaceGenerateData();
            VisionResult<FaceGenerateData> faceGenerateDataVisionResult =
                    faceGenerateData.convertToVisionResult((Bundle) bitmapMapValues.get(i));
            if (faceGenerateDataVisionResult == null) {
                VisionLog.error(TAG, "getFaceGenDataMapFromBundle failed, " +
                        "FaceGenerateDataVisionResult is null");
                continue;
            }
            String orgFaceId = bitmapMapKeys.get(i);
            faceGenerateData = faceGenerateDataVisionResult.getResult();
            // Looks up the caller's input under the same id so the generated bitmap gets the
            // input's alpha flag and color space. An id absent from the input keeps its generated
            // data unchanged.
            FaceGenInputData inputFaceData = inputDataMap.get(orgFaceId);
            if (inputFaceData != null) {
                // 设置hasAlpha、colorSpace
                updateGenImageMetadataByClientImage(inputFaceData.getBitmap(), faceGenerateData);
            }
            massageBitmapMap.put(orgFaceId, faceGenerateData);
        }
        return massageBitmapMap;
    }

    /**
     * Returns true when the map is usable: no null original id, and every value list non-null,
     * non-empty and free of null reference ids. generateFace rejects the call with 2107 when this
     * returns false.
     */
    private boolean checkFaceIdMapInValid(Map<String, List<String>> faceIdMap) {
        if (faceIdMap.containsKey(null)) {
            VisionLog.error(TAG, "faceIdMap key contain null " + faceIdMap.keySet().toString());
            return false;
        }
        for (Map.Entry<String, List<String>> stringListEntry : faceIdMap.entrySet()) {
            List<String> refFaceIds = stringListEntry.getValue();
            if (refFaceIds == null || refFaceIds.isEmpty() || refFaceIds.contains(null)) {
                VisionLog.error(TAG, "faceIdMap value refFaceIds contain null");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取引擎能力接口
     *
     * @param appContext 上下文
     * @return FeatureAbility
     */
    public static FeatureAbility getAvailability(Context appContext) {
        // Needs no client instance and, unlike getClient, has no main-thread check. The result
        // from EngineInfoUtil is only logged before being returned.
        FeatureAbility resultCode = EngineInfoUtil.getAvailability(appContext, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + resultCode);
        return resultCode;
    }

    /**
     * 获取客户端接口
     *
     * @param engineContext 上下文
     * @param keepAlive 保活时间
     * @param businessName 业务名称
     * @param initParams 初始化参数
     * @return FaceGenerator
     */
    public static FaceGenerator getClient(Context engineContext, int keepAlive, String businessName,
                                          Map<Object, Object> initParams) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Caps keepAlive at MAX_KEEP_ALIVE_TIME; for example 90 becomes 60. Smaller or negative
        // values pass through unchanged.
        int realKeepAlive = keepAlive > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAlive;
        boolean isAuthorization = false;
        // isAuthorization is honoured only when the init map holds a real Boolean under that key.
        // A string such as "true" leaves it false.
        if (initParams != null && initParams.containsKey("isAuthorization")) {
            Object isAuthObj = initParams.getOrDefault("isAuthorization", false);
            if (isAuthObj instanceof Boolean) {
                isAuthorization = (boolean) isAuthObj;
            }
        }
        // A map supplied by the caller is modified in place: businessName is written into it,
        // replacing any earlier value, before it reaches the constructor.
        if (initParams == null) {
            initParams = new HashMap<>();
        }
        initParams.put("businessName", businessName);
        return new FaceGenerator(engineContext, realKeepAlive,
                isAuthorization, initParams);
    }

    /**
     * 判断人脸姿态是否满足生成表情的最低要求
     * @param faceIdMap 原人脸id与参考人脸id列表的映射
     * @param faceDataMap 人脸id与人脸数据的映射
     * @return 原人脸id到各参考人脸生成类型的映射
     */
    public VisionResult<Map<String, Map<String, FaceGenerateType>>> getGenerateFaceType(
            Map<String, List<String>> faceIdMap, Map<String, FaceGenInputData> faceDataMap) {
        // Classifies each reference face for each original face using only the pose angles in
        // faceDataMap and the thresholds read through getEngineAbility.
        VisionLog.info(TAG, "start getGenerateFaceType");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (faceIdMap == null || faceIdMap.isEmpty()
                || faceDataMap == null || faceDataMap.isEmpty()) {
            VisionLog.error(TAG, "input error faceIdMap is null or faceDataMap is null");
            return new VisionResult<>(2107, null);
        }
        // Thresholds are re-read on every call. If they cannot be obtained, the whole call returns
        // 2107 instead of judging any pose.
        FacePoseThreshold facePoseThreshold = getFacePoseThreshold();
        if (facePoseThreshold == null) {
            VisionLog.error(TAG, "facePoseThreshold is null");
            return new VisionResult<>(2107, null);
        }
        Map<String, Map<String, FaceGenerateType>> generateFaceTypeMap = new HashMap<>();
        for (Map.Entry<String, List<String>> stringListEntry : faceIdMap.entrySet()) {
            String orgFaceId = stringListEntry.getKey();
            // An original face with a null id, no data or a failing pose is left out of the result
            // entirely. A missing key therefore means that original face cannot be generated.
            if (orgFaceId == null) {
                VisionLog.warn(TAG, "orgFaceId is null");
                continue;
            }
            FaceGenInputData orgFaceData = faceDataMap.get(orgFaceId);
            if (orgFaceData == null) {
                VisionLog.warn(TAG, "orgFaceId " + orgFaceId + " faceData is null");
                continue;
            }
            boolean isOrgFacePoseSatisfy = getPoseIsSatisfy(facePoseThreshold, orgFaceId, orgFaceData);
            if (!isOrgFacePoseSatisfy) {
                VisionLog.warn(TAG, "targetFacePose not satisfy tgt faceId: " + orgFaceId);
                continue;
            }
            List<String> refFaceIds = stringListEntry.getValue();
            Map<String, FaceGenerateType> refFaceIdTypeMap = new HashMap<>();
            // A reference with data and an acceptable pose maps to AI_EYES, one without data or
            // with a failing pose maps to UN_SUPPORT_POSE, and a null id is dropped. Example: for
            // {A: [B, C]} where A and B pass and C's pitch is out of range, the result is {A: {B:
            // AI_EYES, C: UN_SUPPORT_POSE}}.
            for (String refFaceId : refFaceIds) {
                if (refFaceId == null) {
                    VisionLog.error(TAG, "refFaceId is null");
                    continue;
                }
                FaceGenInputData refFaceData = faceDataMap.get(refFaceId);
                if (refFaceData == null) {
                    VisionLog.error(TAG, "orgFaceData or refFaceData is null");
                    refFaceIdTypeMap.put(refFaceId, FaceGenerateType.UN_SUPPORT_POSE);
                    continue;
                }
                boolean isRefFacePoseSatisfy = getPoseIsSatisfy(facePoseThreshold, refFaceId, refFaceData);
                if (!isRefFacePoseSatisfy) {
                    refFaceIdTypeMap.put(refFaceId, FaceGenerateType.UN_SUPPORT_POSE);
                    continue;
                }
                refFaceIdTypeMap.put(refFaceId, FaceGenerateType.AI_EYES);
            }
            generateFaceTypeMap.put(orgFaceId, refFaceIdTypeMap);
        }
        VisionLog.info(TAG, "get generateTypeMap result = " + GsonUtil.toJson(generateFaceTypeMap));
        return new VisionResult<>(0, generateFaceTypeMap);
    }

    /**
     * 人脸框扩大接口
     */
    public VisionResult<FaceExpandResult> expandFaceRect(FaceExpandInput faceExpandInput) {
        // Runs entirely in-process, with no engine call and no main-thread check. Checking the
        // input is left to FaceExpandInput.judgeFaceExpandInput.
        if (!FaceExpandInput.judgeFaceExpandInput(faceExpandInput)) {
            VisionLog.error(TAG, "faceExpandInput is illegal");
            return new VisionResult<>(2107, null);
        }
        int srcImgWidth = faceExpandInput.getSrcWidth();
        int srcImgHeight = faceExpandInput.getSrcHeight();
        float scaleRatio = faceExpandInput.getExpandRatio();
        Map<String, Rect> srcFaceRectMap = faceExpandInput.getSrcFaceRectMap();
        // 扩大后的整图矩形Map
        Map<String, Rect> expandImgRectMap = new HashMap<>();
        // 修正后的人脸矩形Map
        Map<String, Rect> expandFaceRectMap = new HashMap<>();
        // 原始输入的人脸矩形Map
        Map<String, Rect> srcFaceRectOutMap = new HashMap<>();
        for (Map.Entry<String, Rect> stringListEntry : srcFaceRectMap.entrySet()) {
            String faceId = stringListEntry.getKey();
            Rect srcRect = stringListEntry.getValue();
            // A null rectangle is skipped, so its id appears in none of the three result maps.
            if (srcRect == null) {
                continue;
            }
            buildCropImgFaceRect(faceId, srcRect, srcImgWidth, srcImgHeight,
                    scaleRatio, expandFaceRectMap, srcFaceRectOutMap, expandImgRectMap);
        }
        FaceExpandResult result = new FaceExpandResult();
        result.setExpandImgRectMap(expandImgRectMap);
        result.setExpandFaceRectMap(expandFaceRectMap);
        result.setSrcFaceRectMap(srcFaceRectOutMap);
        return new VisionResult<>(0, result);
    }


    /**
     * 初始化引擎接口
     *
     * @return 错误码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Prepares the engine with an empty Bundle and PREPARE_WAIT_TIME. The int from the
        // superclass is returned to the caller unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 取消生成接口（提供业务主动取消的接口）
     *
     * @param sessionId 取消的生成会话id
     * @return 错误码
     */
    public int cancel(String sessionId) {
        VisionLog.info(TAG, "faceGenerate cancel start");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle cancelInfo = new Bundle();
        // Uses the same clientSessionId key that generateFace writes, so the id passed here should
        // be the sessionId given to generateFace.
        cancelInfo.putString("clientSessionId", sessionId);
        return super.cancel(cancelInfo);
    }

    /**
     * 逆初始化接口，释放引擎
     */
    public void close() {
        // Throws on the main thread like the other engine calls, but logs first and throws without
        // a message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    /**
     * 人脸生成接口
     */
    public VisionResult<Map<String, FaceGenerateData>> generateFace(
            Map<String, List<String>> faceIdMap, Map<String, FaceGenInputData> faceDataMap,
            FaceGenerateType generateType, String sessionId) {
        // Delegates with null extraInfo, so the call-chain entry falls back to the app's package
        // name.
        return generateFace(faceIdMap, faceDataMap, generateType, sessionId, null);
    }

    /**
     * 处理生成算法接口
     */
    public VisionResult<Map<String, FaceGenerateData>> generateFace(
            Map<String, List<String>> faceIdMap, Map<String, FaceGenInputData> faceDataMap,
            FaceGenerateType generateType, String sessionId, Map<Object, Object> extraInfo) {
        VisionLog.info(TAG, "start generateFace");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The order of checks decides the outcome. Empty maps, a faceIdMap rejected by
        // checkFaceIdMapInValid, a null key in faceDataMap or a null sessionId each return 2107
        // before anything is sent to the engine.
        if (faceIdMap == null || faceIdMap.isEmpty()
                || faceDataMap == null || faceDataMap.isEmpty()) {
            VisionLog.error(TAG, "input error faceIdMap is null or faceDataMap is null");
            return new VisionResult<>(2107, null);
        }
        boolean isFaceIdMapInValid = checkFaceIdMapInValid(faceIdMap);
        if (!isFaceIdMapInValid) {
            VisionLog.error(TAG, "faceIdMap is error " + GsonUtil.toJson(faceIdMap));
            return new VisionResult<>(2107, null);
        }
        if (faceDataMap.containsKey(null)) {
            VisionLog.error(TAG, "input faceDataMap keys contain null "
                    + faceDataMap.keySet().toString());
            return new VisionResult<>(2107, null);
        }
        if (sessionId == null) {
            VisionLog.error(TAG, "sessionId is null");
            return new VisionResult<>(2107, null);
        }
        // The request Bundle carries the id map as JSON, the face data as parallel lists, the
        // generation type name, the session id under two keys and process_type 1.
        Bundle streamBundle = new Bundle();
        streamBundle.putString("bundle_key_face_data_face_id_map",
                GsonUtil.toJson(faceIdMap,
                        new TypeToken<Map<String, List<String>>>() {
                        }.getType()));
        putFaceDataMapToBundle(streamBundle, faceDataMap);
        // A null type falls back to UN_SUPPORT_POSE instead of failing. The type is sent as its
        // enum name.
        if (generateType == null) {
            generateType = FaceGenerateType.UN_SUPPORT_POSE;
            VisionLog.warn(TAG, "generateType is null and use default generateType");
        }
        streamBundle.putString("bundle_key_face_generate_type", generateType.name());
        streamBundle.putString("bundle_key_session_id", sessionId);
        streamBundle.putString("clientSessionId", sessionId);
        streamBundle.putInt("process_type", 1);
        // extraInfo is copied into a new HashMap. The caller's map is therefore not modified, and
        // the value put in the Bundle is Serializable whatever map type the caller used.
        Map<Object, Object> finalExtraInfo = new HashMap<>();
        if (extraInfo != null && !extraInfo.isEmpty()) {
            finalExtraInfo.putAll(extraInfo);
        }
        String callChainInfo = (String) finalExtraInfo.getOrDefault("visionengine_call_chain_info", "");
        // When the call-chain entry is missing or empty, the app's package name is recorded
        // instead.
        if (TextUtils.isEmpty(callChainInfo)) {
            finalExtraInfo.put("visionengine_call_chain_info", appContext.getPackageName());
        }
        streamBundle.putSerializable("process_extra_info_key", (Serializable) finalExtraInfo);
        // Blocks for up to GENERATE_WAIT_TIME. An empty reply Bundle returns 101.
        Bundle resultBundle = super.process(streamBundle, GENERATE_WAIT_TIME);
        if (resultBundle.isEmpty()) {
            VisionLog.error(TAG, "resultBundle is null");
            return new VisionResult<>(101, null);
        }
        // The engine's resultCode, or -1 if absent, is returned as-is even when the data map could
        // not be rebuilt. In that case the result value is null.
        int resultCode = resultBundle.getInt("resultCode", -1);
        Map<String, FaceGenerateData> faceTypeMap = getFaceGenDataMapFromBundle(resultBundle, faceDataMap);
        VisionResult<Map<String, FaceGenerateData>> visionResult = new VisionResult<>(resultCode,
                faceTypeMap);
        return visionResult;
    }

    /**
     * 获取引擎能力
     * @return 引擎能力bundle
     */
    public Bundle getGenerateConfig() {
        // Returns the raw engine ability Bundle, the same source getFacePoseThreshold parses for
        // pose ranges.
        return getEngineAbility();
    }

    /**
     * Parses pose ranges from the engine ability. Returns null when the ability Bundle is null or
     * empty, when conversion fails or gives a nonzero code, or when the converted value is null.
     * getGenerateFaceType turns any null into 2107.
     */
    private FacePoseThreshold getFacePoseThreshold() {
        FacePoseThreshold facePoseThreshold = new FacePoseThreshold();
        Bundle faceGenerateAbility = getEngineAbility();
        if (faceGenerateAbility == null || faceGenerateAbility.isEmpty()) {
            VisionLog.error(TAG, "getEngineAbility is null");
            return null;
        }
        VisionResult<FacePoseThreshold> facePoseThresholdVisionResult =
                facePoseThreshold.convertToVisionResult(faceGenerateAbility);
        if (facePoseThresholdVisionResult == null
                || facePoseThresholdVisionResult.getResultCode() != 0) {
            VisionLog.error(TAG, "getFacePoseThreshold failed");
            return null;
        }
        facePoseThreshold = facePoseThresholdVisionResult.getResult();
        if (facePoseThreshold == null) {
            VisionLog.error(TAG, "facePoseThreshold is null");
            return null;
        }
        return facePoseThreshold;
    }

    /**
     * 获取VisionResult<FaceRiskControlResult>
     * @param sessionId sessionId
     * @param visionImage  业务方输入图像
     * @return VisionResult<FaceRiskControlResult>
     */
    public VisionResult<FaceRiskControlResult> getPictureRiskType(String sessionId, VisionImage visionImage) {
        // Cloud check for one image: authenticate, build and upload the request synchronously,
        // then read code, message and data from the JSON body.
        VisionLog.info(TAG, "start getPictureRiskType");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (visionImage == null) {
            VisionLog.error(TAG, "visionImage is null");
            return new VisionResult<>(2107, null);
        }
        // 重新鉴权
        IntelligentAccessAuthResp authResp = FaceGenerateCloudTool.getInstance().auth(appContext);
        // Authentication runs on every call and before the bitmap is checked, so a null or
        // recycled image still costs an auth request. A null reply returns 1011, and a nonzero
        // auth code is mapped through covertAuthCode.
        if (authResp == null) {
            VisionLog.error(TAG, "auth fail,authResp is null");
            return new VisionResult<>(1011, null);
        }
        int authResultCode = authResp.getCode();
        if (authResultCode != 0) {
            VisionLog.error(TAG, "auth resultCode " + authResultCode);
            // 映射visionResultCode错误码
            int visionResultCode = FaceGenerateCloudTool.getInstance().covertAuthCode(authResultCode);
            return new VisionResult<>(visionResultCode, null);
        }
        Bitmap inputBitmap = visionImage.getBitmap();
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            VisionLog.error(TAG, "inputBitmap is null");
            return new VisionResult<>(2107, null);
        }
        // 构造上传请求
        UpLoadFileParams upLoadFileParams = FaceGenerateCloudTool.getInstance()
                .buildUploadParams(appContext, "faceGenerate",
                inputBitmap, 1, sessionId);
        // From here on, failures return an empty FaceRiskControlResult rather than null, so
        // callers can read a result object even alongside an error code.
        if (upLoadFileParams == null) {
            VisionLog.error(TAG, "upLoadFileParams is null");
            return new VisionResult<>(2107, new FaceRiskControlResult());
        }
        IntelligentAccessResponse resonse = FaceGenerateCloudTool.getInstance()
                .uploadFileBytesSync(upLoadFileParams);
        if (resonse == null) {
            VisionLog.error(TAG, "response is null");
            return new VisionResult<>(1011, new FaceRiskControlResult());
        }
        FaceRiskControlResult faceRiskControlResult = new FaceRiskControlResult();
        VisionLog.debug(TAG, "resonse Result " + GsonUtil.toJson(resonse));
        String responseRetStr = resonse.getResponseBody();
        if (responseRetStr == null || responseRetStr.isEmpty()) {
            VisionLog.error(TAG, "response body is null");
            return new VisionResult<>(1011, new FaceRiskControlResult());
        }
        VisionLog.info(TAG, "parse IntelligentAccessResponse msg: " + resonse.getDesc());
        // getString throws JSONException when message, code or data is missing, and that path
        // returns 2119.
        try {
            JSONObject responseRetJson = new JSONObject(responseRetStr);
            String cloudMsg = responseRetJson.getString("message");
            String cloudCode = responseRetJson.getString("code");
            VisionLog.debug(TAG, "response cloudMsg " + cloudMsg + "; code " + cloudCode);
            // The code is compared as the string "0". Any other value is mapped through
            // cloudCodeConvertToVisionResultCode.
            if (!"0".equals(cloudCode)) {
                VisionLog.error(TAG, "cloud code is not success " + cloudCode);
                int resultCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(cloudCode);
                return new VisionResult<>(resultCode, faceRiskControlResult);
            }
            String responseData = responseRetJson.getString("data");
            // This point is reached only with code "0", so the mapping here and in the parse check
            // below converts "0".
            if (responseData.isEmpty()) {
                VisionLog.error(TAG, "responseData is null");
                int resultCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(cloudCode);
                return new VisionResult<>(resultCode, faceRiskControlResult);
            }
            Optional<FaceRiskControlResult> serviceContextObj = GsonUtil.fromJson(responseData,
                    new TypeToken<FaceRiskControlResult>() {
            }.getType());
            if (serviceContextObj == null || !serviceContextObj.isPresent()) {
                VisionLog.error(TAG, "serviceContextObj is null");
                int resultCode = FaceGenerateCloudTool.cloudCodeConvertToVisionResultCode(cloudCode);
                return new VisionResult<>(resultCode, faceRiskControlResult);
            }
            faceRiskControlResult = serviceContextObj.get();
            VisionLog.debug(TAG, "risk result " + faceRiskControlResult.toString());
        } catch (JSONException exception) {
            VisionLog.error(TAG, "process JSONException: " + exception.getMessage());
            return new VisionResult<>(2119, faceRiskControlResult);
        }
        // Code 0 carries the parsed risk result.
        return new VisionResult<>(0, faceRiskControlResult);
    }

    @Override
    protected String getTag() {
        // Supplies this client's log tag to the superclass.
        return TAG;
    }

    /**
     * Copies the input bitmap's alpha flag and color space onto the generated bitmap so the output
     * matches the caller's image. Returns without changes when either bitmap is null or recycled.
     */
    private void updateGenImageMetadataByClientImage(Bitmap sourceImage, FaceGenerateData generateData) {
        if (sourceImage == null || sourceImage.isRecycled()) {
            VisionLog.warn(TAG, "clientImage is null");
            return;
        }
        // 1.get alpha of input
        boolean isHasAlpha = sourceImage.hasAlpha();
        // 2.set alpha and color space
        if (generateData == null || generateData.getGenerateBitmap() == null
                || generateData.getGenerateBitmap().isRecycled()) {
            VisionLog.warn(TAG, "faceGenerateData bitmap is null");
            return;
        }
        // Alpha is set before the color space, so it stays applied even if setColorSpace fails.
        generateData.getGenerateBitmap().setHasAlpha(isHasAlpha);
        VisionLog.debug(TAG, "setHasAlpha done");
        ColorSpace sourceImageColorSpace = sourceImage.getColorSpace();
        if (sourceImageColorSpace != null) {
            // Bitmap.setColorSpace throws IllegalArgumentException for color spaces it cannot
            // apply to that bitmap. The exception is only logged, and the method then ends.
            try {
                generateData.getGenerateBitmap().setColorSpace(sourceImageColorSpace);
                VisionLog.debug(TAG, "setColorSpace done");
            } catch (IllegalArgumentException illegalArgumentException) {
                VisionLog.error(TAG, "set color space exception");
            }
        } else {
            VisionLog.warn(TAG, "client image color space is empty");
        }
    }
}
