/*
 * Asks a vision engine, through the binder client it extends, for image feature vectors and for
 * older vectors brought to the current model. getClient checks the thread, fills the caller's
 * params and caps the keep-alive time. The constructor adds a resource_info naming the engine and
 * model version to the shared baseBundle. open and close pass empty bundles to the base class, and
 * both work methods build an input Bundle, call process with a 5000 wait and turn the answer's
 * resultCode and JSON string into a VisionResult.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.List;
import java.util.Map;

/**
 * Clip feature client: the feature vector of an image, and vectors of an older model brought to
 * the current one. Vectors travel as JSON.
 */
public class ImageFeatureExtractor extends VisionBinderClient {
    private static final String TAG = "ImageFeatureExtractor";

    private static final String ENGINE_NAME = "image_feature_extract_engine";

    /**
     * Upper bound on keepAliveTime: getClient clamps larger values, so 120 becomes 60, while
     * smaller ones pass unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_WAIT_TIME = 5000;

    private ImageFeatureExtractor(Context context, int keepAliveTime, String modelVersion, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        // A null model version is sent as an empty string, so the ResourceInfo here never holds a
        // null version.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, modelVersion == null ? "" : modelVersion));
    }

    /**
     * Versions of the clip models the engine holds.
     */
    public static List<String> getModelVersion(Context context) {
        // Static and needs no client; it asks EngineInfoUtil with the image-model version method.
        return EngineInfoUtil.getModelVersion(context, EngineInfoUtil.METHOD_GET_IMAGE_MODEL_VERSION);
    }

    public static ImageFeatureExtractor getClient(Context context, int keepAliveTime, String modelVersion,
        String businessName, Map<Object, Object> params) {
        // The thread check comes before any write, so a rejected call leaves the caller's map
        // unchanged.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // These puts change the caller's own map: both keys stay in it after the call, and a later
        // getClient that receives the same map overwrites them.
        params.put("businessName", businessName);
        params.put("serviceNameKey", ServiceManager.VisionSubService.VISION_FEATURE_EXTRACT_SERVICE);
        return new ImageFeatureExtractor(context, Math.min(keepAliveTime, MAX_KEEP_ALIVE_TIME), modelVersion, params);
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Feature vector of a bitmap; 200 for an unusable image.
     */
    public VisionResult<ImageFeatureVector> imageFeatureExtract(VisionImage image) {
        // An image the base class cannot turn into a bitmap ends here with code 200 and never
        // reaches the engine.
        Bitmap bitmap = getTargetBitmap(image);
        if (bitmap == null) {
            return new VisionResult<>(200, null);
        }
        Bundle input = new Bundle();
        input.putParcelable("input_image_key", bitmap);
        Bundle result = super.process(input, DETECT_WAIT_TIME);
        // When the answer bundle holds no resultCode, the result reports 101.
        int resultCode = result.getInt("resultCode", 101);
        // The vector is parsed whatever the code is; when the conversion gives no value, the
        // result carries null.
        return new VisionResult<>(resultCode, GsonUtil.fromJson(result.getString("image_feature_vector"),
            ImageFeatureVector.class).orElse(null));
    }

    /**
     * The vectors brought to the current model.
     */
    public VisionResult<List<ImageFeatureVector>> updateImageFeature(List<ImageFeatureVector> vectors) {
        Bundle input = new Bundle();
        // The whole list goes to the engine as one JSON string and comes back under the same key.
        input.putString("image_feature_vector_list", GsonUtil.toJson(vectors));
        Bundle result = super.process(input, DETECT_WAIT_TIME);
        int resultCode = result.getInt("resultCode", 101);
        // The TypeToken keeps the element type, so Gson builds ImageFeatureVector objects rather
        // than generic maps; when the conversion gives no value, the list is null.
        List<ImageFeatureVector> updated = GsonUtil.<List<ImageFeatureVector>>fromJson(
            result.getString("image_feature_vector_list"), new TypeToken<List<ImageFeatureVector>>() { }.getType())
            .orElse(null);
        return new VisionResult<>(resultCode, updated);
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
