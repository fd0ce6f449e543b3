/*
 * Runs face detection in a separate vision engine through the binder client base class. getClient
 * builds a client, open prepares the engine, detect sends one bitmap and turns the engine's JSON
 * reply into Face objects, and close releases it. Each of these refuses the main thread with
 * IllegalThreadStateException; the static getAbility does not.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Face client: finds faces and, per requested feature (face_detect_feature,
 * face_poster_detect_feature, face_attribute_RGA_detect_feature ...), their attributes.
 */
public class FaceDetector extends VisionBinderClient {
    private static final String TAG = "FaceDetector";

    private static final String ENGINE_NAME = "face_detect_engine";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    private static final int DETECT_WAIT_TIME = 3000;

    /**
     * Stamps the shared base bundle with the engine's resource info and a copy of the feature
     * list, so later changes to the caller's list do not reach the client.
     */
    private FaceDetector(Context context, int keepAliveTime, List<String> features, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        baseBundle.putStringArrayList("bundle_key_detect_feature", new ArrayList<>(features));
    }

    /**
     * Features the engine lists, each SUPPORT; empty when it lists none.
     */
    public static Map<String, FeatureAbility> getAbility(Context context) {
        return EngineInfoUtil.getMulAvailability(context, ENGINE_NAME);
    }

    /**
     * Caps the keep-alive time at MAX_KEEP_ALIVE_TIME, so 30 stays 30 and 120 becomes 60. The
     * business name is written into the caller's own params map before that map goes to the base
     * class.
     */
    public static FaceDetector getClient(Context context, int keepAliveTime, String businessName,
        List<String> features, Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        params.put("businessName", businessName);
        return new FaceDetector(context, Math.min(keepAliveTime, MAX_KEEP_ALIVE_TIME), features, params);
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Prepares the engine with an empty bundle, waiting up to PREPARE_WAIT_TIME, and returns
        // the base class's code unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Faces of a bitmap for the given features; options and extra info go to the engine as they
     * are. 200 for an unusable image.
     */
    public VisionResult<List<Face>> detect(VisionImage image, Bundle options, List<String> features,
        HashMap<Object, Object> extraInfo) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bitmap bitmap = getTargetBitmap(image);
        if (bitmap == null) {
            return new VisionResult<>(200, null);
        }
        // Caller options are copied in first, so the bitmap, feature and extra-info keys written
        // after them win on any key clash.
        Bundle input = new Bundle();
        if (options != null) {
            input.putAll(options);
        }
        input.putParcelable("bitmap_input", bitmap);
        input.putStringArrayList("bundle_key_detect_feature", new ArrayList<>(features));
        input.putSerializable("process_extra_info_key", extraInfo);
        Bundle result = super.process(input, DETECT_WAIT_TIME);
        // A reply without resultCode falls back to a non-zero code, so it is reported as a failure
        // with no faces rather than as success.
        int resultCode = result.getInt("resultCode", 101);
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        // When the parse gives nothing, an empty list stands in, so a result with code 0 always
        // carries a non-null list.
        List<Face> faces = GsonUtil.<List<Face>>fromJson(
            result.getString("face_detect_result"), new TypeToken<List<Face>>() { }.getType()).orElse(new ArrayList<>());
        return new VisionResult<>(resultCode, faces);
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Releases the engine with an empty bundle.
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
