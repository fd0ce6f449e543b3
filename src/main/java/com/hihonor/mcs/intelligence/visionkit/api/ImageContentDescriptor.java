/*
 * Wraps a bound vision engine named "image_content_descript_engine" that turns one image into a
 * content description. Callers obtain a client with getClient, then call open,
 * imageContentDescript and close, all off the main thread, since each throws
 * IllegalThreadStateException there. imageContentDescript validates the image and mode, and
 * getBundle packs either raw bytes with metadata or a Bitmap into a Bundle. That Bundle is tagged
 * with a run mode and call-chain info, sent through the inherited process call, and converted by
 * ImageContentInfo into a VisionResult. The constructor fills the inherited baseBundle, and
 * maxByteSize is instance state that byte-array requests can rewrite.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.DescriptorMode;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.ImageContentInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.BundleParamsUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Image content descriptor, used to summarize the main content of the image.
 */
public class ImageContentDescriptor extends VisionBinderClient {
    /**
     * Threshold compared in checkImageValid against the long-side over short-side ratio; an image
     * passes only when that ratio is strictly greater than this value.
     */
    private static final double ASPECT_RATION = 1.0 / 3.0;
    private static final String ENGINE_NAME = "image_content_descript_engine";
    private static final int ERROR_RESULT_CODE = -1;
    /**
     * Upper bound applied to keepAliveTime in getClient, which documents the unit as minutes.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    /**
     * Timeout handed to super.open when the engine is prepared.
     */
    private static final int PREPARE_WAIT_TIME = 5000;
    /**
     * Timeout handed to process for each description request.
     */
    private static final int DETECT_WAIT_TIME = 5000;
    private static final String TAG = "ImageContentDescriptor";
    /**
     * Key looked up in the constructor params to decide the "isAuthorization" flag sent to the
     * engine.
     */
    public static final String USER_IS_AUTHORIZATION = "userIsAuthorization";

    // Default limit; may be overridden by the engine ability's "max_byte_size"
    private int maxByteSize = 300 * 1024;

    /**
     * The authorization flag becomes true only when params holds USER_IS_AUTHORIZATION mapped to a
     * Boolean true. A missing key, a null value or a non-Boolean value leaves it false. Both
     * entries go into baseBundle, which the superclass constructor has already set up, with an
     * empty model version in the resource info.
     */
    protected ImageContentDescriptor(Context context, int keepAliveTime, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        boolean isAuthorization = false;
        // The instanceof test guards the boolean cast below, so a wrongly typed value falls back
        // to false instead of throwing ClassCastException.
        if (params != null
                && params.containsKey(USER_IS_AUTHORIZATION)
                && params.getOrDefault(USER_IS_AUTHORIZATION, false) instanceof Boolean) {
            Object authorization = params.getOrDefault(USER_IS_AUTHORIZATION, false);
            isAuthorization = (boolean) authorization;
        }
        baseBundle.putBoolean("isAuthorization", isAuthorization);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * Returns false for a null image, for a non-empty byte array whose metadata fails the size
     * check, or for a bitmap that BitmapUtils rejects. Otherwise it takes width and height from
     * the metadata or the bitmap and applies the aspect-ratio test.
     */
    private boolean checkImageValid(VisionImage inputImage) {
        if (inputImage == null) {
            return false;
        }
        int width;
        int height;
        // A non-empty byte array takes precedence; the bitmap is only examined when the byte array
        // is null or empty.
        if (inputImage.getByteArray() != null && inputImage.getByteArray().length > 0) {
            boolean isSizeAvailable = VisionImageMetadata.checkMetadataSizeValid(inputImage.getMetadata());
            VisionLog.info(TAG, "ImageContent detector detectImage using plugin interface, isSizeAvailable: "
                    + isSizeAvailable);
            if (!isSizeAvailable) {
                VisionLog.error(TAG, "input image inValid!!!");
                return false;
            }
            width = inputImage.getMetadata().getWidth();
            height = inputImage.getMetadata().getHeight();
        } else {
            if (!BitmapUtils.checkImageValid(inputImage)) {
                VisionLog.warn(TAG, "checkImageValid fail");
                return false;
            }
            width = inputImage.getBitmap().getWidth();
            height = inputImage.getBitmap().getHeight();
            VisionLog.warn(TAG, "checkImageValid success");

        }
        // Always divides the larger side by the smaller one, so a 400x100 image and a 100x400
        // image both give 4.0, and a square gives 1.0.
        double aspectRatio;
        if (width > height) {
            aspectRatio = width / (double) height;
        } else {
            aspectRatio = height / (double) width;
        }

        return aspectRatio > ASPECT_RATION;
    }

    /**
     * Because && binds tighter than ||, this reads as null or (not SIMPLE and not VERBOSE and not
     * CONCISE). For example, VERBOSE_MODE makes the second part false and is accepted, while null
     * is rejected before any comparison.
     */
    private boolean checkModeValid(DescriptorMode modeType) {
        if ((modeType == null) || (modeType != DescriptorMode.SIMPLE_MODE
                && modeType != DescriptorMode.VERBOSE_MODE)
                && (modeType != DescriptorMode.CONCISE_MODE)) {
            VisionLog.error(TAG, "input modeType inValid!!!");
            return false;
        }
        return true;
    }

    /**
     * Check the availability status of image content descript engine capability.
     *
     * @param context Android context.
     * @return {@link FeatureAbility}
     */
    public static FeatureAbility getAvailability(Context context) {
        // Delegates entirely to EngineInfoUtil for this engine name and only logs the result.
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * Returns an empty Bundle for a null image and null when the bitmap path cannot produce a
     * target bitmap. The caller treats both as a failed request. When metadata is null on the byte
     * path, the Bundle returned holds only the function key.
     */
    private Bundle getBundle(VisionImage inputImage) {
        Bundle inputBundle = new Bundle();
        if (inputImage == null) {
            VisionLog.info(TAG, "image is null");
            return inputBundle;
        }
        inputBundle.putString("input_function_key", "fun_value_aesthetics_score");
        // The byte path needs non-empty bytes and metadata that passes the format check; anything
        // else falls through to the bitmap branch.
        if (inputImage.getByteArray() != null && inputImage.getByteArray().length > 0
                && VisionImageMetadata.checkMetadataFormatValid(inputImage.getMetadata())) {
            VisionLog.info(TAG, "getByteArray in");
            byte[] image = inputImage.getByteArray();
            if (inputImage.getMetadata() == null) {
                return inputBundle;
            }
            // Width, height, format and rotation come from the caller's metadata as given, so
            // after an NV21 conversion bitmap_format still carries the NV21 value.
            inputBundle.putInt("origin_width", inputImage.getMetadata().getWidth());
            inputBundle.putInt("origin_height", inputImage.getMetadata().getHeight());
            inputBundle.putInt("bitmap_format", inputImage.getMetadata().getFormat());
            inputBundle.putInt("image_rotation", inputImage.getMetadata().getRotation());
            // NV21 input is reordered to NV12 before being sent; the other formats are sent
            // unchanged.
            if (inputImage.getMetadata().getFormat() == ImageFormat.NV21) {
                image = BundleParamsUtil.nv21ToNv12(inputImage.getByteArray());
            }
            // The engine's "max_byte_size" replaces the field, and the new value persists for
            // later calls on this instance.
            BaseBundle engineInfo = getEngineAbility();
            if (engineInfo != null) {
                maxByteSize = engineInfo.getInt("max_byte_size", maxByteSize);
            }
            // The comparison uses the pixel count width*height, not the byte length. For example,
            // 640x480 gives 307200, which equals the default 300*1024 and so is sent inline, while
            // 641x480 goes through a file descriptor.
            if (inputImage.getMetadata().getWidth() * inputImage.getMetadata().getHeight()
                    <= maxByteSize) {
                inputBundle.putByteArray("input_image_byte_key", image);
            } else {
                // Larger than maxByteSize: passed through a file descriptor
                Parcelable parcelFileDescriptor = BundleParamsUtil.getParcelFileDescriptor(appContext,
                        image);
                inputBundle.putParcelable("parcel_file_descriptor", parcelFileDescriptor);
            }

        } else {
            // The bitmap path sends whatever getTargetBitmap returns, and the recorded
            // origin_width and origin_height are taken from that returned bitmap.
            Bitmap inputBitmap;
            if (inputImage.getBitmap() == null) {
                VisionLog.info(TAG, "inputBitmap is null");
                return inputBundle;
            } else {
                VisionLog.info(TAG, "getBitmap in");
                inputBitmap = getTargetBitmap(inputImage);
            }

            if (inputBitmap == null) {
                VisionLog.error(TAG, "inputBitmap getTargetBitmap is null");
                return null;
            }
            inputBundle.putInt("origin_width", inputBitmap.getWidth());
            inputBundle.putInt("origin_height", inputBitmap.getHeight());
            inputBundle.putParcelable("input_image_key", inputBitmap);
        }
        return inputBundle;
    }

    /**
     * Creates an image content descriptor client.
     *
     * @param context                  Android context.
     * @param keepAliveTime            Resident time,
     *                                 if the time is greater than 60 minutes, it will be set to 60 minutes.
     * @param businessName             Business name.
     * @param imageContentDescriptParams Initialization capability information.
     * @return {@link ImageContentDescriptor}
     */
    public static ImageContentDescriptor getClient(Context context, int keepAliveTime, String businessName,
                                                   Map<Object, Object> imageContentDescriptParams) {
        // The caller's map must be non-null and mutable, because businessName is written into it
        // before it becomes the constructor params.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is clamped; zero or negative values are passed through unchanged.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        imageContentDescriptParams.put("businessName", businessName);
        return new ImageContentDescriptor(context, keepAliveTime, imageContentDescriptParams);
    }

    /**
     * Get the version name of engine capability.
     *
     * @param context Android context.
     * @return Engine capability version.
     */
    public static String getEngineVersion(Context context) {
        // Looks up the plugin engine version for this engine name and only logs it.
        String engineVersion = EngineInfoUtil.getPluginEngineVersionInfo(context, ENGINE_NAME);
        VisionLog.info(TAG, "get engine version: " + engineVersion);
        return engineVersion;
    }

    /**
     * After using the engine capability, call close() to release engine resources.
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        // The superclass close receives an empty Bundle, since this engine takes no release
        // options.
        super.close(new Bundle());
    }

    /**
     * Image content descript synchronous api.
     *
     * @param image          Bitmap/Bytearray needs to be identified.
     * @param descriptorMode descript mode.
     * @return imageContentVisionResult include descript context.
     */
    public VisionResult<ImageContentInfo> imageContentDescript(VisionImage image, DescriptorMode descriptorMode) {
        // Same as the three-argument overload with no connection info, so the call-chain value
        // defaults to the app's package name.
        return imageContentDescript(image, descriptorMode, null);
    }

    /**
     * Image content descript synchronous api.
     *
     * @param image          Bitmap/Bytearray needs to be identified.
     * @param descriptorMode descript mode.
     * @param connectionInfo the information of client.
     * @return imageContentVisionResult include descript context.
     */
    public VisionResult<ImageContentInfo> imageContentDescript(VisionImage image, DescriptorMode descriptorMode,
                                                               Map<Object, Object> connectionInfo) {
        // Invalid image, invalid mode, or a null or empty input Bundle all return code 200 with
        // null data without contacting the engine. Only a request that passes every check reaches
        // process.
        VisionLog.info(TAG, "imageContentDescript in");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        boolean check = checkImageValid(image);
        // The mode is checked only when the image is valid, so an invalid image never logs a mode
        // error.
        boolean checkMode = check && checkModeValid(descriptorMode);
        if (check && checkMode) {
            Bundle detectBundle = getBundle(image);
            if ((detectBundle == null) || detectBundle.isEmpty()) {
                return new VisionResult<>(200, null);
            }
            // SIMPLE maps to 0, VERBOSE to 1 and CONCISE to -1. checkModeValid admits only these
            // three, so the default branch is not reached.
            switch (descriptorMode) {
                case SIMPLE_MODE:
                    detectBundle.putInt("runModeType", 0);
                    break;
                case VERBOSE_MODE:
                    detectBundle.putInt("runModeType", 1);
                    break;
                case CONCISE_MODE:
                    detectBundle.putInt("runModeType", -1);
                    break;
                default:
                    break;
            }
            // The caller's connectionInfo is copied into a fresh HashMap, so adding the call-chain
            // entry never changes the caller's map.
            Map<Object, Object> processInfo = new HashMap<>();
            if (connectionInfo != null && !connectionInfo.isEmpty()) {
                processInfo.putAll(connectionInfo);
            }
            // The value is cast to String, so a non-String value stored under this key in
            // connectionInfo throws ClassCastException.
            String vaildProcessInfoValue = (String) processInfo.getOrDefault(
                    "visionengine_call_chain_info", "");
            // An absent or empty call-chain value is replaced with this app's package name.
            if (TextUtils.isEmpty(vaildProcessInfoValue)) {
                processInfo.put("visionengine_call_chain_info", appContext.getPackageName());
            }
            // The cast holds because processInfo is a HashMap, which implements Serializable.
            detectBundle.putSerializable("process_extra_info_key", (Serializable) processInfo);
            Bundle resultBundle = process(detectBundle, DETECT_WAIT_TIME);
            VisionResult<ImageContentInfo> contentResult = new ImageContentInfo()
                    .convertToVisionResult(resultBundle);
            return contentResult;
        }
        return new VisionResult<>(200, null);
    }

    /**
     * Open image content descriptor engine.
     */
    public int open() {
        // Prepares the engine with an empty Bundle and returns the superclass result code.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
