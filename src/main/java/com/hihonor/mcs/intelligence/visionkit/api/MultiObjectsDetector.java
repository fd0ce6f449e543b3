/*
 * Detects multiple objects in an image supplied either as a bitmap or as a byte array with width
 * and height metadata. multiObjectsDetect builds the request with processInputData, which marks
 * the format as 0 for a bitmap and 1 for bytes. Bytes go straight into the bundle up to a limit
 * read from the engine's ability bundle, and into shared memory beyond it. Invalid input yields a
 * null bundle and code 200 before the engine is called; otherwise the reply is converted by
 * ObjectDetectResults. getClient, open, close and multiObjectsDetect throw on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.ServiceManager;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect.ObjectDetectResults;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.Map;

/**
 * 多物体检测服务
 *
 */

public class MultiObjectsDetector extends VisionBinderClient  {
    /** log tag */
    private static final String TAG = "MultiObjectsDetector";

    /** 单次检测最大保持时长, 单位: s */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /** 等待后台拉起Engine时间, 单位: ms */
    private static final int PREPARE_WAIT_TIME = 5000;

    /** 检测超时时间 */
    private static final int DETECT_WAIT_TIME = 5000;

    /** 默认模型版本 */
    private static final String DEFAULT_MODEL_VERSION = "";

    /** ENGINE NAME */
    private static final String ENGINE_NAME = "multi_objects_detect_engine";

    /** byte array最大空间大小 */
    private static final int MAX_BYTE_SIZE = 300 * 1024;

    /** put bytes到bundle或共享内存失败的返回值 */
    private static final int PUT_BYTES_TO_BUNDLE_FAIL = 0;

    /**
     * 获取MultiObjectsDetector子服务接口状态
     * @param context app上下文
     * @return 接口状态
     */
    public static FeatureAbility getAvailability(Context context) {
        // Reports the engine's availability directly, with no cache.
        FeatureAbility engineAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + engineAbility);

        return engineAbility;
    }

    /**
     * 加载引擎
     * @param context app上下文
     * @param enginePreserveTime 引擎保持时间
     * @param bussinessName 业务名称
     * @param packageName 包名
     * @return MultiObjectsDetector对象
     */
    public static MultiObjectsDetector getClient(Context context, int enginePreserveTime, String bussinessName,
        Map<Object, Object> packageName) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        int preserveTime = enginePreserveTime;
        // Keep-alive times above 60 s are capped, e.g. 75 becomes 60.
        if (preserveTime > MAX_KEEP_ALIVE_TIME) {
            preserveTime = MAX_KEEP_ALIVE_TIME;
        }

        // Both entries are written into the caller's map, which must be non-null; the service key
        // names the multi-object sub-service from ServiceManager.
        packageName.put("businessName", bussinessName);
        packageName.put("serviceNameKey",
            ServiceManager.VisionSubService.VISION_MULTI_OBJECTS_DETECT_SERVICE);
        return new MultiObjectsDetector(context, preserveTime, packageName);
    }

    private MultiObjectsDetector(Context context, int enginePreserveTime, Map<Object, Object> packageName) {
        super(context, ENGINE_NAME, enginePreserveTime, packageName);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    /**
     * 获取tag
     *
     * @return tag
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Waits up to PREPARE_WAIT_TIME, 5000 ms, for the engine to come up.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * 校验VisionImage参数合法性，包括byte array和metadata
     *
     * @param visionImage 图片参数
     * @return校验是否成功
     */
    private boolean isVisionImageBytesAndMetadataValid(VisionImage visionImage) {
        String errMsg = null;
        // The do/while(false) lets each failed check break to the single error log below; true is
        // returned only after the byte array passes BitmapUtils and the metadata exists with
        // non-zero height and width.
        do {
            if (!BitmapUtils.checkImageByteArrayValid(visionImage)) {
                errMsg = "yuv image bytes is invalid";
                break;
            }

            VisionImageMetadata metadata = visionImage.getMetadata();
            if (metadata == null || metadata.getHeight() == 0 || metadata.getWidth() == 0) {
                errMsg = "yuv image data is invalid";
                break;
            }

            return true;
        } while (false);
        VisionLog.error(TAG, errMsg);
        return false;
    }

    /**
     * byte array数据根据大小选择填入bundle还是内存
     *
     * @param visionImage 图片参数
     * @param bundle bundle
     * @param sharedMemoryKey 共享内存key
     * @param maxSize 最大空间大小
     * @return 写入的字节数, 失败返回0
     */
    private int putBytesToBundleOrSharedMemory(
        VisionImage visionImage, Bundle bundle, String sharedMemoryKey, int maxSize) {
        // A limit of zero or less fails before the image is looked at, so an ability bundle
        // reporting 0 makes every byte-array request fail.
        if (maxSize <= 0) {
            VisionLog.info(TAG, "maxSize is invalid when putBytesToBundleOrSharedMemory");
            return PUT_BYTES_TO_BUNDLE_FAIL;
        }
        // Validation repeats here, so an invalid image logs the validator's message and then this
        // one; an empty shared-memory key fails too.
        if (!isVisionImageBytesAndMetadataValid(visionImage) || TextUtils.isEmpty(sharedMemoryKey)) {
            VisionLog.info(TAG, "vision image or sharedMemoryKey is invalid when putBytesToBundleOrSharedMemory");
            return PUT_BYTES_TO_BUNDLE_FAIL;
        }

        // The limit is compared with the array length in bytes. At the default 307200
        // (300 × 1024), an array of 307200 bytes still goes in the bundle, while a longer one goes
        // to shared memory.
        int targetImgSize = visionImage.getByteArray().length;
        if (targetImgSize > maxSize) {
            // 使用共享内存
            SharedMemoryUtil.putBytesToBundleWithShareMemoryKey(
                bundle, sharedMemoryKey, visionImage.getByteArray());
            VisionLog.info(TAG, "put bytes to share memory");
        } else {
            // 使用bundle拷贝
            bundle.putByteArray("input_image_byte_key", visionImage.getByteArray());
            VisionLog.info(TAG, "put bytes to bundle");
        }

        // Returns the array length on either path; the bytes sit under sharedMemoryKey when large
        // and under the fixed input_image_byte_key when small, so the key holding the image
        // depends on the path taken.
        return visionImage.getByteArray().length;
    }

    /**
     * 输入转Bundle
     *
     * @param visionImage 图片参数
     * @return是否成功
     */
    private Bundle processInputData(VisionImage visionImage) {
        VisionLog.info(TAG, "processInputData start");
        String errMsg = null;

        do {
            // Every failure in this method returns null, which multiObjectsDetect answers with
            // 200.
            if (visionImage == null) {
                errMsg = "image is null when processInputData";
                break;
            }

            Bundle inputBundle = new Bundle();
            Bitmap targetBitmap = visionImage.getBitmap();
            // The bitmap takes precedence: bytes are used only when getBitmap returns null, even
            // if a byte array is also set.
            if (targetBitmap == null) {
                if (!isVisionImageBytesAndMetadataValid(visionImage)) {
                    // Returns without logging here, as the validator has already logged its
                    // reason.
                    return null;
                }

                VisionLog.info(TAG, "put ByteArray in bundle start");
                // Format 1 is set before the size check, but the whole bundle is dropped if
                // placing the bytes fails.
                inputBundle.putInt("multi_objects_input_img_format", 1);

                // 根据abilities设置默认值
                int bundleLength = MAX_BYTE_SIZE;
                // The limit comes from max_byte_size in the engine's ability bundle; with no
                // bundle, or no such key, the 307200-byte default applies.
                BaseBundle abilityBundle = getEngineAbility();
                if (abilityBundle != null) {
                    bundleLength =
                        abilityBundle.getInt("max_byte_size", MAX_BYTE_SIZE);
                    VisionLog.info(TAG, "get max byte size from abilityBundle,max size is " + bundleLength);
                }

                int byteLength = putBytesToBundleOrSharedMemory(
                    visionImage, inputBundle, "multi_objects_bundle_share_memory", bundleLength);
                // A failed placement returns null; width and height are added only after the bytes
                // are placed.
                if (byteLength == PUT_BYTES_TO_BUNDLE_FAIL) {
                    return null;
                }

                inputBundle.putInt("multi_objects_byte_array_width", visionImage.getMetadata().getWidth());
                inputBundle.putInt("multi_objects_byte_array_height", visionImage.getMetadata().getHeight());
                VisionLog.debug(TAG, "target image is "
                    + visionImage.getMetadata().getWidth() + " * "
                    + visionImage.getMetadata().getHeight());

                return inputBundle;
            } else {
                if (!BitmapUtils.checkImageValid(visionImage.getBitmap())) {
                    errMsg = "bitmap is invalid when processInputData";
                    break;
                }

                // What is sent is the bitmap getTargetBitmap returns, checked again here, so the
                // caller's bitmap is guarded only by the check above.
                targetBitmap = getTargetBitmap(visionImage);
                if (!BitmapUtils.checkImageValid(targetBitmap)) {
                    errMsg = "targetBitmap is invalid when processInputData";
                    break;
                }

                VisionLog.info(TAG, "put bitmap in bundle start");
                inputBundle.putInt("multi_objects_input_img_format", 0);
                inputBundle.putParcelable("bitmap_input", targetBitmap);
                VisionLog.info(TAG, "target bitmap is "
                    + targetBitmap.getWidth() + " * "
                    + targetBitmap.getHeight());

                return inputBundle;
            }
        } while (false);

        VisionLog.error(TAG, errMsg);
        return null;
    }

    /**
     * 多物体检测能力（检测图像，返回目标物体的具体信息）
     *
     * @param input 用户输入input
     * @return 物体检测结果
     */
    public VisionResult<ObjectDetectResults> multiObjectsDetect(VisionImage input) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        Bundle inputBundle = processInputData(input);
        if (inputBundle == null) {
            return new VisionResult<>(200, null);
        }

        // Waits up to DETECT_WAIT_TIME, 5000 ms, and hands the reply, null or not, to
        // ObjectDetectResults.
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        return new ObjectDetectResults().convertToVisionResult(resultBundle);
    }
}
