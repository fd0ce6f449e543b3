/*
 * Runs layout-enhanced OCR on a bitmap through a binder engine whose name comes from the OCR type.
 * engineName lower-cases a type and appends "_engine", and both getTotalAvailability and getClient
 * go through it, so the engine checked for availability is the one a client would use. getClient
 * reads OCR_ENGINE_TYPE from the caller's params, and the constructor stores the resulting engine
 * name in the resource_info of baseBundle. layoutEnhanceDetect merges the caller's bundle into the
 * input, marks the function, adds the bitmap and parses the JSON answer only when the code is 0.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.text.LayoutEnhance;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * OCR client. Each OCR type ("OCR_HIGH_PRECISION", "OCR_CLOUD", "OCR_GENERAL_PRECISION") is its
 * own engine, named after the type; the init parameter "OCR_ENGINE_TYPE" picks one (general
 * precision by default).
 */
public class TextDetector extends VisionBinderClient {
    private static final String TAG = "TextDetector";

    /**
     * This order is the iteration order of the LinkedHashMap built by getTotalAvailability.
     */
    private static final String[] OCR_ENGINE_TYPES = {"OCR_HIGH_PRECISION", "OCR_CLOUD", "OCR_GENERAL_PRECISION"};

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_WAIT_TIME = 5000;

    private TextDetector(Context context, String engineName, int keepAliveTime, Map<Object, Object> params) {
        super(context, engineName, keepAliveTime, params);
        baseBundle.putParcelable("resource_info", new ResourceInfo(engineName, ""));
    }

    private static String engineName(String ocrEngineType) {
        // Locale.ROOT keeps the lower-casing the same whatever the device locale; for example,
        // "OCR_CLOUD" becomes "ocr_cloud_engine".
        return ocrEngineType.toLowerCase(Locale.ROOT) + "_engine";
    }

    /**
     * Availability of each OCR type.
     */
    public static Map<String, FeatureAbility> getTotalAvailability(Context context) {
        // LinkedHashMap keeps the order of OCR_ENGINE_TYPES in both the returned map and the log
        // line.
        Map<String, FeatureAbility> abilities = new LinkedHashMap<>();
        for (String type : OCR_ENGINE_TYPES) {
            abilities.put(type, EngineInfoUtil.getAvailability(context, engineName(type)));
        }
        VisionLog.info(TAG, "getTotalAvailability " + abilities);
        return abilities;
    }

    public static TextDetector getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        params.put("businessName", businessName);
        // Any value is accepted and turned into an engine name through toString, so a type outside
        // OCR_ENGINE_TYPES yields an engine name that getTotalAvailability does not cover.
        Object type = params.getOrDefault("OCR_ENGINE_TYPE", "OCR_GENERAL_PRECISION");
        return new TextDetector(context, engineName(type.toString()), Math.min(keepAliveTime, MAX_KEEP_ALIVE_TIME),
            params);
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Text and picture areas of a bitmap; the params (language, text shape, detect mode, call
     * chain) go to the engine as they are. 200 for an unusable image.
     */
    public VisionResult<LayoutEnhance> layoutEnhanceDetect(VisionImage image, Bundle params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bitmap bitmap = getTargetBitmap(image);
        if (bitmap == null) {
            return new VisionResult<>(200, null);
        }
        Bundle input = new Bundle();
        if (params != null) {
            // Caller params are copied first, so the two keys written next overwrite any caller
            // entries of the same name.
            input.putAll(params);
        }
        input.putString("text_detect_func", "layout_enhance");
        input.putParcelable("input_image_key", bitmap);
        Bundle result = super.process(input, DETECT_WAIT_TIME);
        int resultCode = result.getInt("resultCode", 101);
        // A non-zero code returns no layout, so the JSON is parsed only on success.
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        // On success with no usable JSON, an empty LayoutEnhance is returned, so the value is
        // non-null whenever the code is 0.
        LayoutEnhance layoutEnhance = GsonUtil.fromJson(result.getString("layout_enhance_result"), LayoutEnhance.class)
            .orElse(new LayoutEnhance());
        return new VisionResult<>(resultCode, layoutEnhance);
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
