/*
 * Asks the image label engine which labels a bitmap shows. getClient checks the thread, writes
 * businessName into the caller's params and caps keepAliveTime at 60, and the constructor adds a
 * resource_info with an empty version to baseBundle. recognizeProduct sends the bitmap with a 1000
 * wait and lets LabelResult turn the answer bundle into a VisionResult. getAvailability asks
 * EngineInfoUtil about the engine without needing a client.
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
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;

import java.util.Map;

/**
 * Image label client: which labels (product, code, scene ...) an image shows.
 */
public class ImageLabelDetector extends VisionBinderClient {
    private static final String TAG = "ImageLabelDetector";

    private static final String ENGINE_NAME = "image_label_detect_engine";

    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * This is the wait given to process for one label call, shorter than the 5000 used by open.
     */
    private static final int DETECT_WAIT_TIME = 1000;

    private ImageLabelDetector(Context context, int keepAliveTime, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Static, so it can be asked before any client exists; it queries the engine by ENGINE_NAME.
     */
    public static FeatureAbility getAvailability(Context context) {
        return EngineInfoUtil.getAvailability(context, ENGINE_NAME);
    }

    public static ImageLabelDetector getClient(Context context, int keepAliveTime, String businessName,
        Map<Object, Object> params) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        params.put("businessName", businessName);
        // Unlike the feature client, no serviceNameKey is added here, so businessName is the only
        // key written into params.
        return new ImageLabelDetector(context, Math.min(keepAliveTime, MAX_KEEP_ALIVE_TIME), params);
    }

    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * Labels of a bitmap; 200 for an unusable image.
     */
    public VisionResult<LabelResult> recognizeProduct(VisionImage image) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bitmap bitmap = getTargetBitmap(image);
        // An image without a usable bitmap returns 200 here without reaching the engine.
        if (bitmap == null) {
            return new VisionResult<>(200, null);
        }
        Bundle input = new Bundle();
        input.putParcelable("input_image_key", bitmap);
        // A fresh LabelResult does the conversion, so reading resultCode and the labels out of the
        // answer bundle is left entirely to it.
        return new LabelResult().convertToVisionResult(super.process(input, DETECT_WAIT_TIME));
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
