/*
 * Gets a single float aesthetics score for an image from a remote engine. aestheticsScore
 * validates the input and builds a request Bundle from either raw bytes with their metadata or a
 * bitmap. It sends the request through the inherited process call, closes any file descriptor the
 * request carried, and turns a missing score into code 101. Raw bytes travel inline when width
 * times height fits maxByteSize, and through a ParcelFileDescriptor otherwise. maxByteSize is
 * refreshed from the engine's ability bundle and kept on the instance for later calls. Calls to
 * getClient, aestheticsScore, open and close on the main thread throw.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.io.IOException;
import java.util.Map;

/**
 * aesthetics image score detector interface
 */
public class AestheticsScoreDetector extends VisionBinderClient {
    /**
     * Default result code representing failure.
     */
    private static final int ERROR_RESULT_CODE = -1;
    private static final String ENGINE_NAME = "aesthetics_score_engine";
    private static final String TAG = "AestheticsScoreDetector";
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * The default is 307200 (300 * 1024). It is compared with the pixel count, not the byte
     * length: 640 x 480 = 307200 goes inline, while 641 x 480 = 307680 goes through a file
     * descriptor.
     */
    private int maxByteSize = 300 * 1024;

    private AestheticsScoreDetector(Context context, int keepAliveTime, Map<Object, Object> initParam) {
        super(context, ENGINE_NAME, keepAliveTime, initParam);
        // An empty model version is sent in the resource descriptor held by the inherited
        // baseBundle.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Create an {@link AestheticsScoreDetector} object from options.
     *
     * @param appContext the context of application.
     * @param nbrValue the keep alive time.
     * @param modId the model id.
     * @param modelParam the initiating parameters.
     * @return {@link AestheticsScoreDetector} the object of {@link AestheticsScoreDetector} type
     */
    public static AestheticsScoreDetector getClient(Context appContext, int nbrValue, String modId,
        Map<Object, Object> modelParam) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Values above 60 are cut to 60. Smaller values, including zero or negatives, are kept as
        // given.
        int keepAliveTime = nbrValue > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : nbrValue;
        modelParam.put("businessName", modId);
        return new AestheticsScoreDetector(appContext, keepAliveTime, modelParam);
    }

    /**
     * A non-empty byte array is judged only by its metadata size. Any other image, including one
     * with an empty array, must pass the BitmapUtils check. A null image is rejected.
     */
    private boolean checkImageValid(VisionImage inputImages) {
        if (inputImages == null) {
            return false;
        }
        if (inputImages.getByteArray() != null && inputImages.getByteArray().length > 0) {
            boolean isSizeAvailable = VisionImageMetadata.checkMetadataSizeValid(inputImages.getMetadata());
            VisionLog.info(TAG, "AestheticsScore detector detectImage using plugin interface, isSizeAvailable: "
                + isSizeAvailable);
            if (!isSizeAvailable) {
                return false;
            }
        } else {
            if (!BitmapUtils.checkImageValid(inputImages)) {
                VisionLog.warn(TAG, "checkImageValid fail");
                return false;
            }
            VisionLog.warn(TAG, "checkImageValid success");
        }
        return true;
    }

    /**
     * Return the FeatureAbility of this {@link AestheticsScoreDetector}.
     *
     * @param applicationContext the context of application.
     * @return FeatureAbility: the FeatureAbility of this {@link AestheticsScoreDetector}
     */
    public static FeatureAbility getAvailability(Context applicationContext) {
        FeatureAbility capabilityCode = EngineInfoUtil.getAvailability(applicationContext, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + capabilityCode);
        return capabilityCode;
    }

    /**
     * Returns an empty Bundle for a null image, which the caller treats as failure. Returns null
     * when bitmap conversion fails. A byte-array image whose metadata fails the format check falls
     * through to the bitmap branch.
     */
    private Bundle getBundle(VisionImage visionImage) {
        Bundle inputData = new Bundle();
        if (visionImage == null) {
            VisionLog.info(TAG, "image is null");
            return inputData;
        }
        byte[] inputDate;
        Parcelable image;
        // Because this key is written first, every Bundle returned after this point is non-empty,
        // so the caller's emptiness check passes whether or not an image entry was added.
        inputData.putString("input_function_key", "fun_value_aesthetics_score");
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0
            && VisionImageMetadata.checkMetadataFormatValid(visionImage.getMetadata())) {
            // 图片byte
                VisionLog.info(TAG, "getByteArray in");
            inputDate = visionImage.getByteArray();
            // With no metadata, the Bundle goes back holding only the function key.
            if (visionImage.getMetadata() == null) {
                return inputData;
            }

            inputData.putInt("origin_width", visionImage.getMetadata().getWidth());
            inputData.putInt("origin_height", visionImage.getMetadata().getHeight());
            // This records the caller's format, so NV21 input is reported as NV21 even though the
            // bytes sent are converted to NV12 just below.
            inputData.putInt("bitmap_format", visionImage.getMetadata().getFormat());
            // 将图片byte[] nv21转为nv12
            if (visionImage.getMetadata().getFormat() == ImageFormat.NV21) {
                // The conversion reads the original array and replaces the data that will be sent.
                inputDate = BundleParamsUtil.nv21ToNv12(visionImage.getByteArray());
            }

            // An engine-supplied "max_byte_size" overrides the limit and is stored back in the
            // field. Later calls keep that value even if the ability bundle becomes unavailable.
            BaseBundle resourceInfo = getEngineAbility();
            int maxByteSizeNew = maxByteSize;
            if (resourceInfo != null) {
                maxByteSizeNew = resourceInfo.getInt("max_byte_size", maxByteSize);
                maxByteSize = maxByteSizeNew;
            }

            // Width times height is an int product, checked against the current limit.
            if (visionImage.getMetadata().getWidth() * visionImage.getMetadata().getHeight()
                <= maxByteSize) {
                inputData.putByteArray("input_image_byte_key", inputDate);
                return inputData;
            } else {
                // The descriptor is stored in the request Bundle, and aestheticsScore closes it
                // after the engine call returns.
                Parcelable pfd = BundleParamsUtil.getParcelFileDescriptor(appContext, inputDate);
                inputData.putParcelable("parcel_file_descriptor", pfd);
                return inputData;
            }
        } else if (visionImage.getBitmap() != null) {
            VisionLog.info(TAG, "getBitmap in");
            image = getTargetBitmap(visionImage);
            if (image == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            // The reported dimensions are those of the target bitmap returned by getTargetBitmap,
            // not of the caller's original bitmap.
            inputData.putInt("origin_width", ((Bitmap) image).getWidth());
            inputData.putInt("origin_height", ((Bitmap) image).getHeight());
            inputData.putParcelable("input_image_key", image);
            return inputData;
        } else {
            VisionLog.info(TAG, "inputBitmap is null");
            return inputData;
        }
    }

    /**
     * get result of image aesthetics score
     *
     * @param visionImages the image to be detected.
     * @return {@link VisionResult} the result of aestheticsScore with float type
     */
    public VisionResult<Float> aestheticsScore(VisionImage visionImages) {
        VisionLog.info(TAG, "aestheticsScore in");
        if (AestheticsScoreDetector.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        if (!checkImageValid(visionImages)) {
            // Invalid input is reported as code 200 without reaching the engine.
            return new VisionResult<>(200, null);
        }
        Bundle inputBundle = getBundle(visionImages);
        if (null == inputBundle || inputBundle.isEmpty()) {
            // 获取bitmap失败
            return new VisionResult<>(200, null);
        }
        // The engine call waits up to 1000, which is shorter than the 5000 used by open.
        Bundle resultBundle = super.process(inputBundle, 1000);
        // The descriptor is closed whatever the engine returned. A close failure is only logged
        // and does not change the result.
        Parcelable pfd = inputBundle.getParcelable("parcel_file_descriptor");
        if (pfd instanceof ParcelFileDescriptor) {
            try {
                ((ParcelFileDescriptor) pfd).close();
            } catch (IOException e) {
                VisionLog.warn(TAG, "close parcel file descriptor failed");
            }
        }
        // -1 is the sentinel for "no score", so an engine score of exactly -1.0 is also reported
        // as failure with code 101.
        float scoreResult = ERROR_RESULT_CODE;
        if (resultBundle != null) {
            scoreResult = resultBundle.getFloat("aesthetics_score_output", ERROR_RESULT_CODE);
        }
        int resultCode = 101;
        // The int sentinel is widened to float for this comparison, matching the -1.0f default
        // used in getFloat.
        if (scoreResult == ERROR_RESULT_CODE) {
            return new VisionResult<>(resultCode, null);
        } else {
            resultCode = 0;
            return new VisionResult<>(resultCode, scoreResult);
        }
    }

    /**
     * prepare to detect image
     *
     * @return prepare code.
     */
    public int open() {
        if (AestheticsScoreDetector.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Preparation waits up to 5000 using a fresh empty Bundle.
        return super.open(new Bundle(), 5000);
    }

    /**
     * close to detect image
     *
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
