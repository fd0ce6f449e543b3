/*
 * Exposes the smart picker engine to callers: a cached availability lookup, a factory, open,
 * cancel and close, and two requests sent through the base process call. Photo curation writes the
 * photo list as JSON into a new shared-memory region and sends it with the select parameter and
 * locale country. It frees the region once process returns, then reads a JSON result from another
 * shared-memory region and sorts it by score. Face attribute analysis sends a bitmap and a JSON
 * face list, and parses a JSON list of attributes from a string. getClient, open, cancel and close
 * throw on the main thread, and each request waits at most DETECT_TIME_OUT.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.FaceAttributeResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.ImageFeatureType;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.SelectParameter;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageCurationSharedMemoryTool;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoCurationItemResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.nio.BufferOverflowException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 智能修图服务
 *
 */

public class ImageSmartPicker extends VisionBinderClient  {
    private static final String TAG = "ImageSmartPicker";

    /**
     * One engine name serves the availability lookup, the base client and the resource info put in
     * the base bundle.
     */
    private static final String ENGINE_NAME = "image_smart_picker_solution_engine";

    /** 单次检测最大保持时长, 单位: s */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /** 等待后台拉起Engine时间, 单位: ms */
    private static final int PREPARE_WAIT_TIME = 5000;

    /** 筛选服务等待后台检测 , 单位: ms */
    private static final int DETECT_TIME_OUT = 1000;

    /**
     * 子服务接口状态缓存
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * 获取ImageSmartPicker子服务接口状态
     * @param context app上下文
     * @return 接口状态集合
     */
    public static synchronized Map<String, FeatureAbility> getAvailability(Context context) {
        // The cache is filled only on the first call, while it is empty, so later calls return the
        // same map whatever context they pass; synchronized keeps two first calls from filling it
        // together.
        if (abilities.isEmpty()) {
            FeatureAbility serviceAbility =
                EngineInfoUtil.getAvailability(context, ENGINE_NAME);
            FeatureAbility faceDetectAbility = CameraAlgoWrapDetector.getAvailability(context);

            // The face solution is SUPPORT only if both the engine and the camera algorithm
            // detector report SUPPORT; any other pair, such as SUPPORT with UN_SUPPORT, is stored
            // as UN_SUPPORT.
            abilities.put(ImageFeatureType.FACE_SOLUTION.getFeatureName(),
                (serviceAbility == FeatureAbility.SUPPORT && faceDetectAbility == FeatureAbility.SUPPORT)?
                    FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);

            FeatureAbility curationAbility =
                ImageCurationDetector.getAvailability(context);
            abilities.put(ImageFeatureType.IMAGE_CURATION.getFeatureName(),
                (serviceAbility == FeatureAbility.SUPPORT && curationAbility == FeatureAbility.SUPPORT)?
                    FeatureAbility.SUPPORT : FeatureAbility.UN_SUPPORT);
            Map<String, FeatureAbility> faceAbility =
                FaceDetector.getAbility(context);
            // The face detector's entries go in last, so any key they share with the two entries
            // above replaces it.
            abilities.putAll(faceAbility);
        }
        return abilities;
    }

    /**
     * 加载引擎
     * @param context app上下文
     * @param enginePreserveTime 引擎保持时间
     * @param bussinessName 业务名称
     * @param packageName 包名
     * @return 句柄
     */
    public static ImageSmartPicker getClient(
        Context context, int enginePreserveTime, String bussinessName, Map<Object, Object> packageName) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Keep-alive times above 60 s are capped, e.g. 90 becomes 60; smaller values, zero and
        // negatives pass unchanged.
        if (enginePreserveTime > MAX_KEEP_ALIVE_TIME) {
            enginePreserveTime = MAX_KEEP_ALIVE_TIME;
        }

        // The business name is written into the caller's map, which then goes to the base client,
        // so the map must be non-null and the caller sees the added entry.
        packageName.put("businessName", bussinessName);
        return new ImageSmartPicker(context, enginePreserveTime, packageName);
    }

    private ImageSmartPicker(Context context, int enginePreserveTime, Map<Object, Object> packageName) {
        super(context, ENGINE_NAME, enginePreserveTime, packageName);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取tag
     *
     * @return a string tag for log
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Opens with an empty bundle and waits up to PREPARE_WAIT_TIME, 5000 ms, for the engine.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel");
        return super.cancel(new Bundle());
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        super.close(new Bundle());
    }

    /**
     * 触发美图大师推荐Id选择
     *
     * @param photoDataList 选片所需图片参数
     * @param selectParameter 图像质量阈值
     * @return 图片结果
     */
    public VisionResult<List<PhotoCurationItemResult>> startCuratePhotos(
        List<PhotoData> photoDataList, SelectParameter selectParameter) {
        // The request bundle holds a new shared-memory region with the photo JSON; it is freed
        // right after process returns and before the reply is checked, ahead of every return
        // below.
        Bundle inputParamterBundle = getCurateInputBundle(photoDataList, selectParameter);
        // A null reply, after at most 1000 ms, is answered with 101 and null data.
        Bundle resultBundle = super.process(inputParamterBundle, DETECT_TIME_OUT);
        // The region is fetched back from the bundle; after a failed build the key was never set,
        // so this yields null and nothing is released twice.
        Parcelable requestMemo = inputParamterBundle.getParcelable("smart_picker_bundle_photoData");
        if (requestMemo instanceof SharedMemory) {
            SharedMemoryUtil.releaseMemory((SharedMemory) requestMemo);
        }
        if (resultBundle == null) {
            VisionLog.error(TAG, "ResultCallback bundle is null");
            return new VisionResult<>(101, null);
        }
        // Only code 0 leads to reading the result region; any other code is passed through by the
        // last return with null data.
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode == 0) {
            Parcelable memo = resultBundle.getParcelable("smart_piker_bundle_imageCurationResult");
            if (memo == null) {
                VisionLog.info(TAG, "shared memory is null");
                return new VisionResult<>(101, null);
            }
            try {
                // A parcelable of another type skips this block and reaches the last return,
                // giving code 0 with null data.
                if (memo instanceof SharedMemory) {
                    VisionLog.info(TAG, "reading curation result from memo");
                    String resultStr = ImageCurationSharedMemoryTool.readMemo((SharedMemory) memo);
                    List<PhotoCurationItemResult> curationResultList =
                        GsonUtil.getInstance().fromJson(resultStr, new TypeToken<List<PhotoCurationItemResult>>() {
                            }.getType());
                    // A null or empty parsed list still counts as success, but it is returned as
                    // code 0 with null data, not as an empty list.
                    if (curationResultList != null && curationResultList.size() != 0) {
                        curationResultList = processResult(selectParameter, curationResultList);
                        return new VisionResult<>(0, curationResultList);
                    } else {
                        VisionLog.info(TAG, "null result");
                        return new VisionResult<>(0, null);
                    }
                }
            } catch (ErrnoException e) {
                // A failed read is reported as 101 with null data.
                VisionLog.error(TAG, "read memo exception");
                return new VisionResult<>(101, null);
            }
        }
        return new VisionResult<>(resultCode, null);
    }

    /**
     * Builds the curation request: the photo JSON goes into shared memory rather than into the
     * bundle itself, while the select JSON, locale country and a one-item feature list naming
     * image curation go in as plain values. selectParameter must be non-null, as getLocale is
     * called on it directly.
     */
    private Bundle getCurateInputBundle(List<PhotoData> photoDataList, SelectParameter selectParameter) {
        Bundle bundle = new Bundle();
        String photoStr = GsonUtil.getInstance().toJson(photoDataList);
        String selectParameterStr = GsonUtil.getInstance().toJson(selectParameter);
        Locale locale = selectParameter.getLocale();
        // A null locale sends an empty country; otherwise the locale's country code is sent, e.g.
        // CN for Locale.CHINA.
        String country = locale == null ? "" : locale.getCountry();
        SharedMemory photoMemo = null;
        try {
            // Each call creates a region of a fixed 5242880 bytes whatever the photo count; an
            // ErrnoException or BufferOverflowException from creating or writing it lands in the
            // catch.
            photoMemo = SharedMemory.create("ImageSmartPickerRequestSharedMemory", 5242880);
            SharedMemoryUtil.writeToMemo(photoStr.getBytes(StandardCharsets.UTF_8), photoMemo);
            bundle.putParcelable("smart_picker_bundle_photoData", photoMemo);
            bundle.putString("smart_picker_bundle_selectParameter", selectParameterStr);
            bundle.putString("smart_picker_country_string", country);
            ArrayList<String> functionList = new ArrayList<>();
            functionList.add(ImageFeatureType.IMAGE_CURATION.getFeatureName());
            bundle.putStringArrayList("bundle_key_detect_feature", functionList);
        } catch (ErrnoException | BufferOverflowException e) {
            VisionLog.error(TAG, "Failed to send photoDataList,share memory error, errMsg: %s"
                + e.getMessage());
            // On failure the region is released here. On success it travels inside the bundle and
            // the caller releases it after the request.
            if (photoMemo != null) {
                SharedMemoryUtil.releaseMemory(photoMemo);
            }
        }
        // The bundle is returned even after a failure, then holding only the entries put before
        // the exception.
        return bundle;
    }

    /**
     * 美图大师结果排序
     *
     * @param selectParameter 排序参数
     * @param photoResultItem 结果
     *
     * @return photoResultItem 结果
     */
    private List<PhotoCurationItemResult> processResult(
        SelectParameter selectParameter, List<PhotoCurationItemResult> photoResultItem) {
        // Sorts into descending score order. Only isAddWeight picks the key: face beauty score
        // when set, total score otherwise; isEnable and isAutoRemove only choose which message is
        // logged. Example: total scores 0.4, 0.9, 0.7 come out as 0.9, 0.7, 0.4.
        Comparator<PhotoCurationItemResult> comparator;
        if (selectParameter.isEnable() && !selectParameter.isAutoRemove()) {
            if (selectParameter.isAddWeight()) {
                VisionLog.info(TAG, "sensitive label flag is opening and faceBeautyScore first");
                // Passing o2 before o1 to Double.compare reverses the natural order, so higher
                // scores come first.
                comparator = (o1, o2) -> Double.compare(o2.getFaceBeautyScore(), o1.getFaceBeautyScore());
            } else {
                VisionLog.info(TAG, "sensitive label flag is opening and allScore first");
                comparator = (o1, o2) -> Double.compare(o2.getScoreTotal(), o1.getScoreTotal());
            }
        } else {
            if (selectParameter.isAddWeight()) {
                VisionLog.info(TAG, "faceBeautyScore first");
                comparator = (o1, o2) -> Double.compare(o2.getFaceBeautyScore(), o1.getFaceBeautyScore());
            } else {
                VisionLog.info(TAG, "allScore first");
                comparator = (o1, o2) -> Double.compare(o2.getScoreTotal(), o1.getScoreTotal());
            }
        }
        // List.sort changes the given list itself, so the returned reference is the same list the
        // caller passed.
        photoResultItem.sort(comparator);
        return photoResultItem;
    }

    /**
     * 人脸属性分析
     *
     * @param visionImage 待分析图片
     * @param faceList 人脸列表
     * @return 人脸属性分析结果
     */
    public VisionResult<List<FaceAttributeResult>> faceAttributeAnalyze(
        VisionImage visionImage, List<Face> faceList) {
        // Both input checks return 200 before anything is sent; a null or empty face list counts
        // as invalid.
        if (!BitmapUtils.checkImageValid(visionImage)) {
            VisionLog.error(TAG, "input bitmap is null");
            return new VisionResult<>(200, null);
        }
        if (faceList == null || faceList.isEmpty()) {
            VisionLog.error(TAG, "input face is null");
            return new VisionResult<>(200, null);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap_input", visionImage.getBitmap());
        // Faces travel as JSON text, and the feature list names only the face solution, where
        // curation uses the same key with the curation feature.
        bundle.putString("bundle_key_face_analyzer_info", GsonUtil.toJson(faceList));
        ArrayList<String> functionList = new ArrayList<>();
        functionList.add(ImageFeatureType.FACE_SOLUTION.getFeatureName());
        bundle.putStringArrayList("bundle_key_detect_feature", functionList);
        Bundle resultBundle = super.process(bundle, DETECT_TIME_OUT);
        if (resultBundle == null) {
            VisionLog.error(TAG, "onResult bundle is null");
            return new VisionResult<>(101, null);
        }
        int resultCode = resultBundle.getInt("resultCode");
        // 处理结果
        if (resultCode != 0) {
            VisionLog.error(TAG, "faceAttributeAnalyze fail, error:"
                + resultCode);
            return new VisionResult<>(resultCode, null);
        }

        String result = resultBundle.getString("bundle_key_face_analyzer_result");
        // A zero code with a missing or empty result string becomes 101; the log line then shows
        // code 0.
        if (TextUtils.isEmpty(result)) {
            VisionLog.error(TAG, "faceAttributeAnalyze fail, error:"
                + resultCode);
            return new VisionResult<>(101, null);
        }

        // A parse that gives null is reported as -1, apart from the 101 used for a missing string.
        List<FaceAttributeResult> returnResult = GsonUtil.getInstance().fromJson(result,
            new TypeToken<List<FaceAttributeResult>>() {
            }.getType());
        // 处理结果
        if (returnResult != null) {
            return new VisionResult<>(0, returnResult);
        } else {
            return new VisionResult<>(-1, null);
        }
    }
}
