/*
 * Client for a remote image-eraser engine, reached through VisionBinderClient, that builds masks
 * and repairs images. getClient creates an instance with a capped keep-alive time, and open
 * prepares the engine. genMask (function 0) and repairImage (function 1) both go through
 * processEraserInputData. That method validates the source image, the mask and the caller's
 * Bundle, then copies the needed values into a fresh Bundle with the bitmaps and the human mask
 * held in shared memory. The Bundle goes to process with a timeout chosen per call, and
 * EraserResult converts the reply. Every public instance method throws IllegalThreadStateException
 * when called on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserAbilityConfig;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName EraserCloudDetector
 * @Description 云服务的Client端，提供智能消除和普通消除的能力
 */
public class EraserCloudDetector extends VisionBinderClient {
    /**
     * Model version passed in the ResourceInfo that the constructor stores in baseBundle under
     * "resource_info".
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    private static final String TAG = "EraserCloudDetector";

    /**
     * 数据填写异常
     */
    private static final int PUT_FAILED = -1;

    /**
     * 数据填写成功
     */
    private static final int PUT_SUCCESS = 0;

    /**
     * Prefix for log messages naming a bad Bundle key, as in getPointFromBundle.
     */
    private static final String BUNDLE_KEY = "bundle key ";

    /**
     * 前景label
     */
    public static final String ERASER_FOREGROUND = "eraser_foreground_label";

    /**
     * 背景label
     */
    public static final String ERASER_BACKGROUND = "eraser_background_label";

    /**
     * 客户端标识
     */
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * 人体mask
     */
    public static final String HUMAN_MASK = "human_mask";

    /**
     * 打开引擎超时时间
     */
    private static final int PREPARE_WAIT_TIME = 10000;

    /**
     * 智能去除超时时间(海外，非荣耀能力)
     */
    private static final int SMART_ERASER_REPAIR_WAIT_TIME_OVS = 51000;

    /**
     * 智能去除超时时间(海外，荣耀能力)
     */
    private static final int SMART_REPAIR_WAIT_TIME_OVS_HONOR = 41000;

    /**
     * 普通消除超时时间(海外，非荣耀能力)
     */
    private static final int NORMAL_REPAIR_TIME = 71000;

    /**
     * 普通消除超时时间(海外，荣耀能力)
     */
    private static final int NORMAL_REPAIR_WAIT_TIME_OVS_HONOR = 61000;

    /**
     * 是否是中国版本
     */
    private static final boolean IS_CHINA_VERSION = "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));

    /**
     * 智能去除超时时间(中国版本)
     */
    private static final int SMART_ERASER_REPAIR_WAIT_TIME = 22000;

    /**
     * 生成mask超时时间
     */
    private static final int DETECT_WAIT_TIME = 41000;

    /**
     * 引擎名称
     */
    private static final String ENGINE_NAME = "image_eraser_cloud_engine";

    /**
     * 引擎保活时间
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * 待填充图在整幅图的起始位置
     */
    public static final String CORP_IMAGE_START_POSITION = "eraser_corp_image_start_position";

    /**
     * 智能消除的起始位置
     */
    public static final String START_POS = "eraser_start_pos";

    /**
     * 智能消除结束位置
     */
    public static final String END_POS = "eraser_end_pos";

    /**
     * 服务提供商种类
     */
    public static final String SERVICE_PROVIDER_TYPE = "service_provider_type";

    /**
     * 图片的sec值
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * sex label的rate值
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * 人体编辑opt
     */
    public static final String ERASER_BODY_EDIT = "eraser_body_edit";

    /**
     * mask与原图关系的type
     */
    public static final String MASK_TYPE = "eraser_mask_type";

    /**
     * 构造函数
     * @param context 上下文
     * @param keepAliveTime 引擎保活时间
     * @param cloudConfig 请求的服务信息
     */
    private EraserCloudDetector(@NonNull Context context, int keepAliveTime, Map<Object, Object> cloudConfig) {
        // The engine name identifies the remote engine. The keep-alive time arrives already capped
        // by getClient.
        super(context, ENGINE_NAME, keepAliveTime, cloudConfig);
        // Every request built on baseBundle carries this resource info, so it is set once here
        // rather than per call.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        // Read once per instance from cloudConfig; repairImage later uses it to choose between the
        // overseas timeouts.
        IS_HONOR_ABILITY = EraserAbilityConfig.isHonorAbility(cloudConfig);
    }

    /**
     * 获取引擎的可用性
     * @param context 上下文
     * @return 当前引擎的可用性码
     */
    public static FeatureAbility getAvailability(@NonNull Context context) {
        // Static and needs no instance, so callers can check availability before getClient and off
        // any thread check.
        FeatureAbility abiResultCode = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + abiResultCode);
        return abiResultCode;
    }

    /**
     * 获取消除引擎实例,必须在子线程调用，不可在主线程调用
     * @param context 上下文
     * @param callChainInfo 业务名称
     * @param keepAliveTime 引擎保活时间,最大60，超出按60处理
     * @param cloudConfig 请求的服务信息
     * @return 具备消除能力的引擎实例
     */
    public static @NonNull EraserCloudDetector getClient(@NonNull Context context, int keepAliveTime,
        @NonNull String callChainInfo, Map<Object, Object> cloudConfig) {
        // Binder calls block, so the client refuses to be built on the main thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Only the upper bound is clamped: 90 becomes 60, 30 stays 30, and a negative value passes
        // through unchanged.
        int keepAliveTimeLimit = keepAliveTime > MAX_KEEP_ALIVE_TIME ? MAX_KEEP_ALIVE_TIME : keepAliveTime;
        // This writes into the caller's own map, so the business name is visible to the caller
        // afterwards; a null cloudConfig throws here.
        cloudConfig.put("businessName", callChainInfo);

        return new EraserCloudDetector(context, keepAliveTimeLimit, cloudConfig);
    }

    /**
     * Returns null for a null bundle, a missing key or a value of another type. A missing key
     * yields null from get, which fails instanceof and takes the same path.
     */
    private Point getPointFromBundle(Bundle bundle, String key) {
        if (null == bundle) {
            VisionLog.error(TAG, "bundle is invalid when getPointFromBundle");
            return null;
        }
        // Reads the key untyped so that a wrong type can be logged instead of failing on a cast.
        Object source = bundle.get(key);
        if (!(source instanceof Point)) {
            VisionLog.error(TAG, BUNDLE_KEY + key + " type is invalid when getPointFromBundle");
            return null;
        }
        return (Point)source;
    }

    /**
     * 判断bitmap的格式
     * @param bitmap
     *
     * @return true--有效的原始图
     */
    private boolean isImageFormatValid(@NonNull Bitmap bitmap) {
        // General validity is checked first so that the format check never runs on a rejected
        // bitmap.
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        // Only ARGB_8888 passes; an RGB_565 bitmap, for example, is rejected.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }
        return true;
    }

    /**
     * 校验输入的原始图和掩码图是否合法
     * @param image 原始图
     * @param mask 掩码图
     * @return true------输入非法，false----输入合法
     */
    private boolean isInputImageValid(@NonNull VisionImage image, @NonNull VisionImage mask) {
        // The result is inverted: true means some check failed. Only the source image must be
        // ARGB_8888; the mask gets only the general check.
        if (!BitmapUtils.checkImageValid(image) || !isImageFormatValid(image.getBitmap())
            || !BitmapUtils.checkImageValid(mask)) {
            return true;
        }
        return false;
    }

    /**
     * 校验输入图片和参数是否合法
     * @param image 原始图
     * @param mask 掩码图
     * @param eraserType 消除类型
     * @param eraserFunc 消除业务的类型
     * @return 入参合法性
     */
    private boolean isInputParamsValid(@NonNull VisionImage image, @NonNull VisionImage mask,
        @NonNull EraserType eraserType, int eraserFunc, Bundle param) {
        // Checks run in this order: Bundle, type, images, function, then type range. The first
        // failure is the one that gets logged.
        if (null == param) {
            VisionLog.error(TAG, "bundle is invalid when isInputParamsValid");
            return false;
        }

        // Checked despite @NonNull, because the annotation does not stop a null at runtime.
        if (eraserType == null) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }

        if (isInputImageValid(image, mask)) {
            VisionLog.error(TAG, "image is mask is invalid when isInputParamsValid");
            return false;
        }

        // 1：修复图片，0：生成mask
        if (eraserFunc != 1 && eraserFunc != 0) {
            VisionLog.error(TAG, "eraserFunc is invalid when isInputParamsValid");
            return false;
        }

        // Rejects any EraserType value other than SMART and NORMAL.
        if (eraserType != EraserType.SMART && eraserType != EraserType.NORMAL) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }
        return true;
    }

    /**
     * 处理输入的参数，将原始图，掩码图，startPosition,endPosition放入到bundle中，通过共享内存进行传输
     * @param image 原始图
     * @param mask 掩码图
     * @param eraserType 消除类型
     * @param eraserFunc 消除业务类型
     * @param param 启动参数
     * @return 存放消除参数、共享内存句柄的bundle
     */
    private @Nullable Bundle processEraserInputData(@NonNull VisionImage image, @NonNull VisionImage mask,
        @NonNull EraserType eraserType, int eraserFunc, Bundle param) {
        // A null return from here makes both callers answer 3001 without contacting the engine.
        if (!isInputParamsValid(image, mask, eraserType, eraserFunc, param)) {
            return null;
        }

        // The value must be a boxed Integer; a Long stored with putLong fails this check.
        Object imageSecTypeObject = param.get(IMAGE_SEC_TYPE);
        if (!(imageSecTypeObject instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processEraserInputData");
            return null;
        }
        int imageSecType = (Integer)imageSecTypeObject;

        // The value must be a Float; a Double stored with putDouble is rejected.
        Object sexLabelRateObject = param.get(SEX_LABEL_RATE);
        if (!(sexLabelRateObject instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processEraserInputData");
            return null;
        }
        float sexLabelRate = (Float)sexLabelRateObject;

        VisionLog.info(TAG, "imageSecType:" + imageSecType + ",sexLabelRate:" + sexLabelRate
            + ",eraserType:" + eraserType + "when processEraserInputData");

        Bundle inputBundle = new Bundle();
        // Missing labels do not fail validation; they are forwarded with the getString default.
        inputBundle.putString(ERASER_FOREGROUND, param.getString(ERASER_FOREGROUND, ""));
        inputBundle.putString(ERASER_BACKGROUND, param.getString(ERASER_BACKGROUND, ""));

        // Only mask generation needs start and end points. Because of the short-circuit, the
        // points are not read for repair.
        if (eraserFunc == 0
            && putStartAndEndPositionToInputBundle(param, inputBundle) != PUT_SUCCESS) {
            return null;
        }

        // Only smart repair needs the body-edit flag, the crop start, the mask type and the human
        // mask; a normal repair skips all four.
        if (eraserFunc == 1 && eraserType == EraserType.SMART) {
            Object eraserBodyEditObject = param.get(ERASER_BODY_EDIT);
            if (!(eraserBodyEditObject instanceof Boolean)) {
                VisionLog.error(TAG, "bundle key eraser_body_edit type is invalid when processEraserInputData");
                return null;
            }
            inputBundle.putBoolean(ERASER_BODY_EDIT, (Boolean)eraserBodyEditObject);

            // The crop start position must be a Point; getPointFromBundle logs and returns null
            // otherwise.
            Point corpStartPositionPointObject = getPointFromBundle(param, CORP_IMAGE_START_POSITION);
            if (null == corpStartPositionPointObject) {
                return null;
            }

            VisionLog.info(TAG, "corpImagePosition:" + corpStartPositionPointObject.toString());
            inputBundle.putParcelable(CORP_IMAGE_START_POSITION, corpStartPositionPointObject);

            Object maskTypeObject = param.get(MASK_TYPE);
            if (!(maskTypeObject instanceof Integer)) {
                VisionLog.error(TAG, "bundle key eraser_mask_type type is invalid when getPointFromBundle");
                return null;
            }
            inputBundle.putInt(MASK_TYPE, (Integer)maskTypeObject);

            // A null or zero-length human mask aborts smart repair.
            byte[] humanMaskBytes = param.getByteArray(HUMAN_MASK);
            if (null == humanMaskBytes || humanMaskBytes.length == 0) {
                VisionLog.error(TAG, "human mask is empty");
                return null;
            }

            // The bytes go into shared memory because large payloads travel poorly inside a
            // Bundle. The first name is made unique by appending the bundle's hash code.
            SharedMemory humanSM = VisionSharedMemoryUtil.putBytesToBundle(inputBundle,
                "eraser_result_human_mask_key" + inputBundle.hashCode(), "eraser_result_human_mask_key",
                humanMaskBytes);
            if (humanSM == null) {
                VisionLog.error(TAG, "humanSM is invalid when processEraserInputData");
                return null;
            }
        }

        // The source and the mask are both placed in shared memory under fixed keys. A failure of
        // either returns null, even when the other succeeded.
        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(inputBundle,
            image.getBitmap(), "eraser_cloud_client_image", false);
        SharedMemory sharedMemoryMask = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(inputBundle,
            mask.getBitmap(), "eraser_cloud_client_mask", false);
        if (null == sharedMemoryImage || null == sharedMemoryMask) {
            VisionLog.error(TAG, "sharedMemoryImage or sharedMemoryMask is invalid when processEraserInputData");
            return null;
        }

        // The session id is optional: an empty id only logs a warning and is still forwarded,
        // possibly as null.
        String clientSessionId = param.getString(CLIENT_SESSION_ID);
        if (TextUtils.isEmpty(clientSessionId)) {
            VisionLog.warn(TAG, "clientSessionId is empty");
        }

        inputBundle.putInt("eraser_engine_function", eraserFunc);
        inputBundle.putInt("eraser_type", eraserType.getIndex());
        inputBundle.putString(CLIENT_SESSION_ID, clientSessionId);
        // Mask and source sizes are sent separately, since nothing here requires them to match.
        inputBundle.putInt("eraser_cloud_client_mask_width", mask.getBitmap().getWidth());
        inputBundle.putInt("eraser_cloud_client_mask_height", mask.getBitmap().getHeight());
        inputBundle.putInt("origin_width", image.getBitmap().getWidth());
        inputBundle.putInt("origin_height", image.getBitmap().getHeight());
        inputBundle.putInt(IMAGE_SEC_TYPE, imageSecType);
        inputBundle.putFloat(SEX_LABEL_RATE, sexLabelRate);
        HashMap<Object, Object> processExtraInfo = new HashMap<>();
        // Without an explicit call-chain entry, the app's package name identifies the caller to
        // the engine.
        String callChainInfo = param.getString("visionengine_call_chain_info");
        if (TextUtils.isEmpty(callChainInfo)) {
            processExtraInfo.put("visionengine_call_chain_info", appContext.getPackageName());
        } else {
            processExtraInfo.put("visionengine_call_chain_info", callChainInfo);
        }

        // A HashMap is Serializable, so putSerializable accepts it.
        inputBundle.putSerializable("process_extra_info_key", processExtraInfo);
        return inputBundle;
    }

    /**
     * 将startPosition和endPosition放入到bundle中
     * @param param 原本的bundle
     * @param inputBundle 待填充的bundle
     * @return PUT_SUCCESS----添加成功，PUT_FAILED---添加失败
     */
    private int putStartAndEndPositionToInputBundle(Bundle param, Bundle inputBundle) {
        // Both points are read before the check, so each missing one is logged separately by
        // getPointFromBundle.
        Point startPosition = getPointFromBundle(param, START_POS);
        Point endPosition = getPointFromBundle(param, END_POS);
        // One missing point is enough to fail, and then nothing is written to inputBundle.
        if (null == startPosition || null == endPosition) {
            VisionLog.error(TAG, " startPosition or endPosition is invalid when processEraserInputData");
            return PUT_FAILED;
        }

        VisionLog.info(TAG, " startPosition:" + startPosition.toString() + " endPosition:" + endPosition.toString());
        // The Point objects are stored under the same keys they were read from.
        inputBundle.putParcelable(START_POS, startPosition);
        inputBundle.putParcelable(END_POS, endPosition);
        return PUT_SUCCESS;
    }

    /**
     * 取消功能
     */
    public void cancel() {
        // Same main-thread guard as the other entry points.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Cancelling needs no parameters, so the base call gets an empty Bundle.
        super.cancel(new Bundle());
    }

    /**
     * 关闭引擎
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        // Passes an empty Bundle.
        super.close(new Bundle());
    }

    /**
     * 生成mask图
     * @param image 原始图
     * @param mask 掩码图
     * @param eraserType 消除类型，智能消除和普通消除
     * @return eraserResult ----生成的mask图
     */
    public @NonNull VisionResult<EraserResult> genMask(@NonNull VisionImage image, @NonNull VisionImage mask,
        @NonNull EraserType eraserType, Bundle param) {
        // Blocks for up to DETECT_WAIT_TIME, so it must run off the main thread.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Function 0 makes processEraserInputData require START_POS and END_POS and skip the
        // smart-repair fields.
        Bundle inputBundle = processEraserInputData(image, mask, eraserType, 0, param);
        if (null == inputBundle) {
            // 入参非法
            return new VisionResult<>(3001, null);
        }
        // Waits up to DETECT_WAIT_TIME (41000), the same value whatever the region or provider.
        Bundle resultBundle = super.process(inputBundle, DETECT_WAIT_TIME);
        return new EraserResult().convertToVisionResult(resultBundle);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 打开引擎
     * @return VisionResultCode---open接口的返回码
     */
    public int open() {
        // Preparing the engine blocks for up to PREPARE_WAIT_TIME (10000).
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Returns the base class's result code unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * 修复图片
     * @param image 原始图
     * @param mask 绘制后的mask图
     * @param eraserType 消除类型，智能消除和普通消除
     * @param param 启动参数
     * @return 修复后的修复图
     */
    public @NonNull VisionResult<EraserResult> repairImage(@NonNull VisionImage image, @NonNull VisionImage mask,
        @NonNull EraserType eraserType, Bundle param) {
        // Repair timeouts reach 71000, so the main-thread guard matters most here.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Function 1 requires the smart-repair fields when eraserType is SMART.
        Bundle inputBundle = processEraserInputData(image, mask, eraserType, 1,
            param);
        if (null == inputBundle) {
            // 入参非法
            return new VisionResult<>(3001, null);
        }

        // Starts with the smart overseas honor value; the branches below always overwrite it.
        int realRepairTime = SMART_REPAIR_WAIT_TIME_OVS_HONOR;
        // Smart repair gets 22000 in China, and overseas 41000 with honor ability or 51000 without
        // it.
        if (IS_CHINA_VERSION) {
            realRepairTime = SMART_ERASER_REPAIR_WAIT_TIME;
        } else {
            if (IS_HONOR_ABILITY) {
                realRepairTime = SMART_REPAIR_WAIT_TIME_OVS_HONOR;
            } else {
                realRepairTime = SMART_ERASER_REPAIR_WAIT_TIME_OVS;
            }
        }

        // Normal repair overrides the smart value: 41000 in China, and overseas 61000 with honor
        // ability or 71000 without it.
        if (EraserType.NORMAL == eraserType) {
            if (IS_CHINA_VERSION) {
                realRepairTime = SMART_REPAIR_WAIT_TIME_OVS_HONOR;
            } else {
                realRepairTime = NORMAL_REPAIR_TIME;
                if (IS_HONOR_ABILITY) {
                    realRepairTime = NORMAL_REPAIR_WAIT_TIME_OVS_HONOR;
                }
            }
        }
        // The timeout differs by call, so it is passed per request rather than stored.
        Bundle resultBundle = super.process(inputBundle, realRepairTime);
        return new EraserResult().convertToVisionResult(resultBundle);
    }

    /**
     * 是否为荣耀能力
     */
    private boolean IS_HONOR_ABILITY;
}
