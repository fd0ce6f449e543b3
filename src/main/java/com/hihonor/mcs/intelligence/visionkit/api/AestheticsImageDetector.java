/*
 * Scores image aesthetics through a remote engine reached via the inherited binder client.
 * getClient clamps the keep-alive time and tags the caller's init map, and open prepares the
 * engine. detectImageAes validates the image, packs the target bitmap and a JSON copy of the
 * configuration into a Bundle, sends it through process, and reads the score and result code back.
 * close releases the engine. The constructor stores a resource descriptor in the shared base
 * bundle. getClient, open, detectImageAes and close all throw IllegalThreadStateException on the
 * main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsConfiguration;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsScore;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.Map;

/**
 * aesthetics image detector interface
 */
public class AestheticsImageDetector extends VisionBinderClient {
    private static final String TAG = "AestheticsImageDetector";

    private static final String ENGINE_NAME = "aesthetics_image_engine";
    private static final String DEFAULT_MODEL_VERSION = "";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int DETECT_WAIT_TIME = 5000;
    private static final int PREPARE_WAIT_TIME = 5000;

    protected AestheticsImageDetector(Context context, int keepAliveTime, Map<Object, Object> initParam) {
        super(context, ENGINE_NAME, keepAliveTime, initParam);
        // The descriptor pairs the engine name with an empty model version and lives in the
        // inherited baseBundle, so it is present before open or process run.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        VisionLog.debug(TAG, "init aestheticsImageDetect");
    }

    /**
     * get AestheticsImageDetector instance
     *
     * @param context    the context of application.
     * @param numValue   the keep alive time.
     * @param modId      the model id.
     * @param initParams the parameter of init.
     * @return AestheticsImageDetector instance
     */
    public static AestheticsImageDetector getClient(Context context, int numValue, String modId,
        Map<Object, Object> initParams) {
        if (AestheticsImageDetector.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only an upper bound is applied: 90 becomes 60 and 30 stays 30, while zero or negative
        // values pass through unchanged.
        int keepAliveTime = numValue > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : numValue;
        // This writes into the caller's map, so the same map object is handed on to the base
        // constructor with the business name added.
        initParams.put("businessName", modId);
        return new AestheticsImageDetector(context, keepAliveTime, initParams);
    }

    /**
     * A bitmap-only image passes without any metadata check. A byte-array image needs metadata
     * with non-zero width and height, so a 0 x 480 image is rejected.
     */
    private boolean checkImageValid(VisionImage visionImage) {
        if (visionImage == null || (visionImage.getByteArray() == null && visionImage.getBitmap() == null)) {
            VisionLog.error(TAG, "Input image is null");
            return false;
        }
        if (visionImage.getByteArray() == null) {
            return true;
        }
        VisionImageMetadata metadata = visionImage.getMetadata();
        if (metadata.getHeight() == 0 || metadata.getWidth() == 0) {
            VisionLog.error(TAG, "Input image metadata is null");
            return false;
        }
        return true;
    }

    /**
     * get availability of the aesthetics image engine
     *
     * @param context used to access the engine.
     * @return FeatureAbility contain the capability.
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility capabilityCode = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + capabilityCode);
        return capabilityCode;
    }

    /**
     * Only the bitmap is packed here. For an image with only a byte array, the returned Bundle
     * holds no image entry. A null return means bitmap conversion failed.
     */
    private Bundle processInputData(VisionImage visionImage) {
        Bundle inputData = new Bundle();
        Bitmap targetBitmap;
        if (visionImage.getBitmap() != null) {
            // A null from getTargetBitmap makes detectImageAes return code 200 with a null score.
            targetBitmap = getTargetBitmap(visionImage);
            if (targetBitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            inputData.putParcelable("image_input", targetBitmap);
            VisionLog.debug(TAG, "target bitmap is " + targetBitmap.getWidth() + " * " + targetBitmap.getHeight());
        }
        return inputData;
    }

    /**
     * prepare to detect image
     *
     * @return prepare code.
     */
    public int open() {
        if (AestheticsImageDetector.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Each call sends a fresh empty Bundle and waits up to PREPARE_WAIT_TIME (5000) for the
        // engine to get ready.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * get result of image aesthetics score
     *
     * @param visionImage the image to be detected.
     * @param aeConfig     the config of aesthetic.
     * @return result of the detect.
     */
    public VisionResult<AestheticsScore> detectImageAes(VisionImage visionImage, AestheticsConfiguration aeConfig) {
        VisionLog.info(TAG, "runMode detectImageAes PluginService");
        // The score object is built before validation, so invalid input yields code 200 with an
        // empty score. A failed conversion yields 200 with a null score.
        AestheticsScore imageAesScore = new AestheticsScore();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (!checkImageValid(visionImage)) {
            return new VisionResult<>(200, imageAesScore);
        }
        Bundle aesParam = processInputData(visionImage);
        if (aesParam == null) {
            return new VisionResult<>(200, null);
        }
        // The configuration travels as a Gson JSON string under "ae_config" next to the bitmap.
        aesParam.putString("ae_config", GsonUtil.getInstance().toJson(aeConfig));
        Bundle aesResult = super.process(aesParam, DETECT_WAIT_TIME);
        imageAesScore = AestheticsScore.fromBundle(aesResult);
        // Code 101 is reported when the engine reply has no "resultCode" entry.
        int resultCode = aesResult.getInt("resultCode", 101);
        return new VisionResult<>(resultCode, imageAesScore);
    }

    /**
     * get model version
     *
     * @return current version of model.
     */
    public int getModelVersion() {
        BaseBundle abilityBundle = getEngineAbility();
        if (abilityBundle != null) {
            // The result is -1 both when no ability bundle is available and when the bundle lacks
            // the version key.
            return abilityBundle.getInt("aestheticsfull_model_version", -1);
        }
        return -1;
    }

    /**
     * close to detect image
     *
     */
    public void close() {
        // The warning is logged first because the exception thrown here carries no message.
        if (AestheticsImageDetector.isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
