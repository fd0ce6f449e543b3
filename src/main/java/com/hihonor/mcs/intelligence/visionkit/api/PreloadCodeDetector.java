/*
 * Wraps the preload code engine as a VisionBinderClient, with the same getClient, open and close
 * pattern as the other detectors in this package. preloadDecode first checks the VisionImage,
 * which must have a bitmap, or a byte array with non-zero metadata size. processInputData then
 * turns it into a Bundle with function code 0, carrying the bitmap or the NV21 bytes with width
 * and height. The Bundle is sent through the inherited process call with a 5000 ms wait, and the
 * reply is converted by PreLoadCodeResults.convertToVisionResult. Bad input returns code 200
 * without contacting the engine.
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
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.Map;

/**
 * Client for the preload code engine; all engine traffic goes through the inherited open, process
 * and close.
 */
public class PreloadCodeDetector extends VisionBinderClient {

    private static final String ENGINE_NAME = "preload_code_engine";

    /**
     * Tag
     */
    private static final String TAG = "PreloadCodeDetector";

    /**
     * 连接plugin保持多长时间
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * 检测调用超时时间
     */
    private static final int DETECT_WAIT_TIME = 5000;
    /**
     * 连接超时时间
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * Private; instances are created only through getClient, after the keep-alive has been
     * clamped.
     */
    private PreloadCodeDetector(Context context, int keepAliveTime, Map<Object, Object> kwargs) {
        super(context, ENGINE_NAME, keepAliveTime, kwargs);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        VisionLog.debug(TAG, "init PreloadScanCode");
    }

    @Override
    protected String getTag() {
        return TAG;
    }


    /**
     * 检查输入图像是否正常。
     *
     * @param inputImage 输入图像
     */
    private boolean checkImageValid(VisionImage inputImage) {
        // A byte array is checked before the bitmap, so an image holding both still needs metadata
        // with non-zero width and height. An image with only a bitmap passes with no further
        // check.
        String message;
        if (inputImage == null || (inputImage.getByteArray() == null && inputImage.getBitmap() == null)) {
            message = "Input image is null";
        } else if (inputImage.getByteArray() != null) {
            VisionImageMetadata metadata = inputImage.getMetadata();
            if (metadata != null && metadata.getHeight() != 0 && metadata.getWidth() != 0) {
                return true;
            } else {
                message = "Input image metadata is null";
            }
        } else {
            return true;
        }
        VisionLog.error(TAG, message);
        return false;
    }

    /**
     * 查询PreloadCodeDetect的能力
     *
     * @param context 当前上下文
     * @return 获取PreloadCodeDetect能力Available
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 创建PreloadCodeDetector
     *
     * @param context      context
     * @param keepAliveSec keepAliveSec
     * @param businessName businessName
     * @param kwargs       kwargs
     * @return PreloadDetect
     *
     */
    public static PreloadCodeDetector getClient(Context context, int keepAliveSec, String businessName,
                                                Map<Object, Object> kwargs) {
        // Clamps the keep-alive to 60 seconds and writes "businessName" into the caller's map, as
        // the other detectors do.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int liveTime = keepAliveSec;
        if (keepAliveSec > MAX_KEEP_ALIVE_TIME) {
            liveTime = MAX_KEEP_ALIVE_TIME;
        }
        kwargs.put("businessName", businessName);
        return new PreloadCodeDetector(context, liveTime, kwargs);
    }

    /**
     * 打开PreloadCodeDetect服务
     *
     * @return Vison错误码
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle openBundle = new Bundle();
        return super.open(openBundle, PREPARE_WAIT_TIME);
    }

    /**
     * 预加载码识别
     *
     * @param inputImage 输入的图像信息
     * @return 预加载码识别结果
     */
    public VisionResult<PreLoadCodeResults> preloadDecode(VisionImage inputImage) {
        VisionLog.info(TAG, "runMode preloadDecode PluginService");
        // Created before the checks, so the invalid-input path returns an empty results object
        // instead of null.
        PreLoadCodeResults retResults = new PreLoadCodeResults();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        if (!checkImageValid(inputImage)) {
            // Code 200 reports invalid input locally; the engine is never called.
            return new VisionResult<>(200, retResults);
        }

        Bundle inputBundle = processInputData(inputImage);
        if (inputBundle == null) {
            // Only a failed bitmap conversion leads here; this also uses code 200, but with a null
            // payload instead of empty results.
            return new VisionResult<>(200, null);
        }

        // The reply, which may be null, goes straight to convertToVisionResult; the result code
        // and payload are read there.
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        VisionResult<PreLoadCodeResults> preLoadCodeResultsVisionResult = new PreLoadCodeResults().convertToVisionResult(resultBundle);
        return preLoadCodeResultsVisionResult;
    }


    /**
     * 数据预处理，构建输入bundle。
     *
     * @param inputImage 输入图像
     */
    private Bundle processInputData(VisionImage inputImage) {
        // If the image holds both a bitmap and a byte array, both are added, and the format key
        // ends up as 1 because the byte branch runs second.
        Bundle inputBundle = new Bundle();
        inputBundle.putInt("key_preload_code_func", 0);
        if (inputImage.getBitmap() != null) {
            inputBundle.putInt("preloadCodeInputImgFormat", 0);
            // getTargetBitmap comes from the superclass; a null return aborts the whole request.
            Bitmap imageBitmap32 = getTargetBitmap(inputImage);
            if (imageBitmap32 == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            inputBundle.putParcelable("bitmap_input", imageBitmap32);
            VisionLog.debug(TAG, "target bitmap is " + imageBitmap32.getWidth() + " * " + imageBitmap32.getHeight());
        }
        if (inputImage.getByteArray() != null) {
            inputBundle.putInt("preloadCodeInputImgFormat", 1);
            inputBundle.putByteArray("preloadCodeByteArrayNv21", inputImage.getByteArray());
            // getMetadata is non-null here, because checkImageValid has already required it for
            // any image with a byte array.
            inputBundle.putInt("preloadCodeByteArrayWidth", inputImage.getMetadata().getWidth());
            inputBundle.putInt("preloadCodeByteArrayHeight", inputImage.getMetadata().getHeight());
            VisionLog.debug(TAG, "target image is " + inputImage.getMetadata().getWidth() + " * " + inputImage.getMetadata().getHeight());
        }

        return inputBundle;
    }

    /**
     * 关闭与PreloadCodeDetect服务的连接
     */
    public void close() {
        // Throws on the main thread after logging, then sends an empty Bundle through the
        // inherited close.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        Bundle closeBundle = new Bundle();
        super.close(closeBundle);
    }

}
