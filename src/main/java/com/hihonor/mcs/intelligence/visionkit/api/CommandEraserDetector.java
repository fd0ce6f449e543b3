/*
 * Wraps a binder-connected image-erasing engine: it checks an ARGB_8888 bitmap, turns it into
 * bytes, puts the image and an optional mask into shared memory inside a request Bundle, and sends
 * it with processWithoutTimeout. The calling thread then blocks on CountDownLatch objects until
 * the engine callback fills one-element result arrays or a wait times out. A SessionController
 * keyed by the client session id links each blocking call to cancel and close, which flag sessions
 * so late results are dropped. Callers get an instance from getClient, call open, run erase or
 * erasePasserBy, and finish with close. Every public method except getAvailabilities throws
 * IllegalThreadStateException on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionContext;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionController;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.CommandEraserInputParam;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.CommandEraserResultCode;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.MainCharacterRect;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 提供指令消除能力
 *
 * <p>CommandEraserDetector负责指令消除能力<br>
 * 通过getAvailabilities判断当前设备是否支持指令消除能力<br>
 * 通过getClient获取{@link CommandEraserDetector}实例client<br>
 * 通过open接口初始化用户client<br>
 * 通过cancel取消指定会话<br>
 * 通过erase消除图片指定区域<br>
 * 通过erasePasserBy消除图片中的路人<br>
 * 通过close关闭引擎<br>
 *
 * @see VisionBinderClient
 */
@SuppressLint("RestrictedApi")
public class CommandEraserDetector extends VisionBinderClient {
    /**
     * eraser对应的abilities key
     */
    public static final String ABILITY_KEY_COMMAND_ERASER = "command_eraser_ability_key";

    /**
     * eraser sdk 默认模型版本号
     */
    private static final String DEFAULT_MODEL_VERSION = "";

    private static final String TAG = "CommandEraserDetector";

    /**
     * eraser 引擎名称
     */
    private static final String ENGINE_NAME = "command_eraser_solution_engine";

    /**
     * Wait limit handed to super.open by open().
     */
    private static final int PREPARE_WAIT_TIME = 10000;

    /**
     * Seconds the single-result path behind erase waits for the engine before reporting 2011.
     */
    private static final int TIMEOUT_PASS_BY_ERASER = 41;

    /**
     * Upper bound getClient clamps keepAliveTime to, so 120 becomes 60; smaller values, including
     * negative ones, pass through unchanged.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    public static final String RESULT_CALLBACK_IS_NULL = "resultCallback is null";

    /**
     * Key for a required Integer in the caller bundle on the PASSER_BY_YOYO path; a missing key or
     * any other type rejects the request.
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * Key for a required Float; a value stored with putDouble fails the instanceof Float check and
     * rejects the request.
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * Key for the String session id that erase uses to register the session and to match later
     * cancel calls.
     */
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";

    /**
     * Seconds the public erasePasserBy waits for the segmentation result.
     */
    private static final int TIMEOUT_PASS_BY_ERASER_MASK = 20;

    /**
     * Seconds for the repair wait, which starts only after segmentation succeeded, so one call can
     * block about 40 seconds in total.
     */
    private static final int TIMEOUT_PASS_BY_ERASER_REPAIR = 20;

    /**
     * Key for the Integer character count; -1 means no mask is sent, and otherwise it must equal
     * the size of the rect list.
     */
    public static final String MAIN_CHARACTER_NUM = "main_character_num";

    public static final String MAIN_CHARACTER_RECT_LIST = "main_character_rect_list";

    /**
     * Static cache shared by every instance: getAvailabilities fills it once, and later calls
     * return this same map without checking the device again.
     */
    private static Map<String, FeatureAbility> abilities = new HashMap<>();

    /**
     * Per-instance registry of in-flight calls by session id; when addSession returns false the
     * call fails with 3001, and cancel and close mark entries here.
     */
    private final SessionController sessionController = new SessionController();

    /**
     * 构造函数
     *
     * @param appContext      传入的上下文参数
     * @param isAuthorization 是否执行授权逻辑
     * @param keepAliveTime   client端保活的时间
     * @param extraParams     额外参数
     */
    private CommandEraserDetector(Context appContext, boolean isAuthorization, int keepAliveTime,
                                  Map<Object, Object> extraParams) {
        super(appContext, ENGINE_NAME, keepAliveTime, extraParams);
        // baseBundle comes from VisionBinderClient; the flag and the ResourceInfo (engine name
        // plus empty model version) are put into it.
        baseBundle.putBoolean("isAuthorization", isAuthorization);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * Runs checks in order and stops at the first failure: null callback gives null with no
     * callback call, an invalid image or a non-ARGB_8888 bitmap gives 3001, a failed conversion
     * gives 3001, and bytes over the shared-memory limit give 211. Except when the callback is
     * null, the callback has already been told whenever null comes back, so callers only need to
     * return.
     */
    private VisionImage convertToBytesVisionImage(VisionImage srcImage,
                                                  IVisionResultCallback<EraserResult> resultCallback) {
        if (resultCallback == null) {
            VisionLog.error(TAG, RESULT_CALLBACK_IS_NULL);
            return null;
        }

        if (!BitmapUtils.checkImageValid(srcImage) || !isImageFormatValid(srcImage.getBitmap())) {
            VisionLog.error(TAG, "srcImage is invalid when erasePasserBy");
            resultCallback.onError(3001);
            return null;
        }

        byte[] srcImageBytes = BitmapUtils.convertBitmapToBytes(srcImage.getBitmap(), false);
        if (srcImageBytes == null) {
            VisionLog.error(TAG, "srcImageBytes is empty when erasePasserBy");
            resultCallback.onError(3001);
            return null;
        }

        // Checked before any shared memory is allocated, so an oversized image fails early with
        // 211.
        if (VisionSharedMemoryUtil.isFileSizeExceedsLimit(srcImageBytes.length)) {
            VisionLog.error(TAG, "srcImage is too large when erasePasserBy");
            resultCallback.onError(211);
            return null;
        }

        // Width and height come from the source bitmap and later travel to the engine as
        // origin_width and origin_height.
        VisionImage srcVisionImage = VisionImage.fromByteArray(srcImageBytes,
                new VisionImageMetadata.Builder().setFormat(42)
                        .setHeight(srcImage.getBitmap().getHeight()).setWidth(srcImage.getBitmap().getWidth()).build());
        return srcVisionImage;
    }

    /**
     * Blocking single-result flow behind erase: build the request, register the session with only
     * the first latch, send, wait up to 41 seconds, then hand exactly one outcome to
     * processEraserResult. A canceled session's 3002 outcome reaches no callback.
     */
    private void erasePasserBy(VisionImage srcImage, VisionImage humanMask, EraserType eraserType,
                               final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is invalid when processPassByEraser");
            return;
        }

        VisionImage visionImage = convertToBytesVisionImage(srcImage, resultCallback);
        if (visionImage == null) {
            return;
        }

        // The bundle null check inside processCommandEraserInputData runs before bundle.getString
        // on the session id below, so a null bundle ends here with 3001.
        Bundle data = processCommandEraserInputData(visionImage, humanMask, eraserType, bundle);
        if (data == null) {
            resultCallback.onError(3001);
            return;
        }
        // Released exactly once, by either onResult or onError, which unblocks the await below.
        CountDownLatch eraserPassByLatch = new CountDownLatch(1);
        String clientSessionId = bundle.getString(CLIENT_SESSION_ID);
        if (!sessionController.addSession(clientSessionId, new SessionContext(eraserPassByLatch, null))) {
            resultCallback.onError(3001);
            return;
        }

        // One-element array so the anonymous callback can write a result that the waiting thread
        // then reads.
        EraserResult[] erasePassByResult = new EraserResult[] {null};
        super.processWithoutTimeout(data, new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle data) {
                VisionResult<EraserResult> resultData = new EraserResult().convertToVisionResult(data);
                // Success needs result code 0; any other code, or a null conversion mapped to
                // 1010, becomes a result carrying only that code. Code 0 with a null result still
                // reaches processEraserResult as null and is reported as 3003.
                if (resultData != null && resultData.getResultCode() == 0) {
                    VisionLog.info(TAG, "eraser pass by success and count down");
                    erasePassByResult[0] = resultData.getResult();
                } else {
                    VisionLog.error(TAG, "eraser pass by fail and count down");
                    erasePassByResult[0] = new EraserResult(
                            resultData == null ? 1010 : resultData.getResultCode());
                }
                eraserPassByLatch.countDown();
            }

            @Override
            public void onError(int resultCode) {
                // Engine codes are mapped to eraser codes, but a session that was canceled always
                // reports 3002, whatever the engine said.
                int eraserResultCode = CommandEraserResultCode.convertVisionEngineCode(resultCode);
                if (isCancelCallback(clientSessionId)) {
                    eraserResultCode = 3002;
                }
                VisionLog.error(TAG, "eraser pass by error,eraserResultCode:" + eraserResultCode
                        + " when processPassByEraser");
                erasePassByResult[0] = new EraserResult(eraserResultCode);
                eraserPassByLatch.countDown();
            }
        });

        // wait eraser result finish
        try {
            // A timeout overwrites the result with 2011 whatever the callback holds.
            if (!eraserPassByLatch.await(TIMEOUT_PASS_BY_ERASER, TimeUnit.SECONDS)) {
                erasePassByResult[0] =
                        new EraserResult(2011);
                VisionLog.error(TAG, "erase pass by detect time out");
            } else {
                // Checked again after the latch opens because cancel can arrive after the callback
                // ran; 3002 makes processEraserResult return without calling the callback.
                if (isCancelCallback(clientSessionId)) {
                    erasePassByResult[0] = new EraserResult(3002);
                }
                // Only changes a successful result with a valid bitmap; failures pass through
                // untouched.
                updateRepairImageMetadataByClientImage(srcImage.getBitmap(), erasePassByResult[0]);
            }
        } catch (InterruptedException interruptedException) {
            VisionLog.error(TAG, "erase pass by exception," + interruptedException.getMessage());
            erasePassByResult[0] = new EraserResult(2013);
        } finally {
            // Runs on every exit path, so the session is always unregistered and the outcome is
            // delivered once, even after interruption (2013).
            sessionController.removeSession(clientSessionId);
            processEraserResult(resultCallback, erasePassByResult[0]);
        }
    }

    /**
     * 获取当前设备，各类指令消除能力的支持情况。
     *
     * @param appContext 用户的上下文参数
     * @return 各类指令消除支持的能力
     */
    public static Map<String, FeatureAbility> getAvailabilities(Context appContext) {
        // The ability is SUPPORT only when both the local engine and the cloud detector report
        // SUPPORT; the returned map is the shared static map itself.
        if (abilities.isEmpty()) {
            FeatureAbility localAbility = EngineInfoUtil.getAvailability(appContext, ENGINE_NAME);
            FeatureAbility cloudAbility = EraserCloudDetector.getAvailability(appContext);
            abilities.put(ABILITY_KEY_COMMAND_ERASER, getFeatureAbility(localAbility, cloudAbility));
        }
        return abilities;
    }

    /**
     * 获取指令消除client
     *
     * <p>
     * 该接口不要在主线程调用 <br>
     *
     * @param appContext      用户的上下文
     * @param keepAliveTime   client端保活的时间，最大60
     * @param businessName    客户端业务名
     * @param extraParams     额外参数
     * @return CommandEraserDetector实例
     * @throws IllegalThreadStateException 主线程调用
     */
    public static CommandEraserDetector getClient(Context appContext, int keepAliveTime, String businessName,
                                                  Map<Object, Object> extraParams) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Clamped after the thread check; see MAX_KEEP_ALIVE_TIME.
        if (keepAliveTime > MAX_KEEP_ALIVE_TIME) {
            keepAliveTime = MAX_KEEP_ALIVE_TIME;
        }
        boolean isAuthorization = false;
        // Only a Boolean value counts; any other type under the key leaves isAuthorization false.
        if (extraParams != null && extraParams.containsKey("isAuthorization")) {
            Object b = extraParams.getOrDefault("isAuthorization", false);
            if (b instanceof Boolean) {
                isAuthorization = (Boolean) b;
            }
        }
        // A null map is replaced with a new one; otherwise the caller's own map gets the
        // businessName entry put into it.
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put("businessName", businessName);
        return new CommandEraserDetector(appContext, isAuthorization, keepAliveTime, extraParams);
    }

    /**
     * Example: local SUPPORT and cloud UN_SUPPORT give UN_SUPPORT; every pairing except SUPPORT
     * with SUPPORT gives UN_SUPPORT.
     */
    private static FeatureAbility getFeatureAbility(FeatureAbility localAbility, FeatureAbility cloudAbility) {
        if (localAbility == FeatureAbility.SUPPORT && cloudAbility == FeatureAbility.SUPPORT) {
            return FeatureAbility.SUPPORT;
        }
        return FeatureAbility.UN_SUPPORT;
    }

    /**
     * True once cancel or close has flagged this session id in the controller.
     */
    private boolean isCancelCallback(String clientSessionId) {
        return sessionController.isSessionCanceled(clientSessionId);
    }

    private boolean isImageFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        // Any other config, such as RGB_565, or a null config, fails the check, and callers turn
        // that into error 3001.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
            return false;
        }
        return true;
    }

    /**
     * Null entries are skipped during conversion, so any null entry makes the sizes differ and
     * returns false. After that, a null list is accepted only when mainCharacterNum is 0 or less,
     * and a non-null list must have exactly mainCharacterNum entries. Example: a null list with -1
     * passes, but an empty list with -1 fails because 0 is not equal to -1.
     */
    private boolean isMainCharacterBundleListValid(ArrayList<Bundle> mainCharacterBundleList, int mainCharacterNum) {
        List<MainCharacterRect> mainCharacterList = new ArrayList<>();
        if (mainCharacterBundleList != null && mainCharacterBundleList.size() > 0) {
            mainCharacterBundleList.stream().forEach(rectBundle -> {
                if (rectBundle != null) {
                    MainCharacterRect characterRect = new MainCharacterRect().fromBundle(rectBundle);
                    mainCharacterList.add(characterRect);
                } else {
                    VisionLog.error(TAG, "rectBundle is empty when isMainCharacterBundleListValid");
                }
            });
            if (mainCharacterList.size() != mainCharacterBundleList.size()) {
                return false;
            }
        }
        if (mainCharacterBundleList == null && mainCharacterNum > 0) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is invalid");
            return false;
        } else if (mainCharacterBundleList != null && (mainCharacterNum != mainCharacterBundleList.size())) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is not equal");
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for result code 0 with a bitmap that passes checkImageValid.
     */
    private boolean isRepairBitmapValid(EraserResult eraserResult) {
        return eraserResult != null && eraserResult.getResultCode() == 0 &&
                BitmapUtils.checkImageValid(eraserResult.getBitmap());
    }

    /**
     * Builds the request for erase. Only PASSER_BY_YOYO produces a Bundle; any other type, a null
     * bundle or image, or a missing or mistyped key gives null, which callers report as 3001. On
     * success the image, and the mask unless mainCharacterNum is -1, are placed in shared memory
     * referenced from the returned Bundle.
     */
    private Bundle processCommandEraserInputData(VisionImage visionImage, VisionImage humanMask, EraserType eraserType,
                                                 Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is invalid when processCommandEraserInputData");
            return null;
        }
        if (eraserType == null) {
            VisionLog.error(TAG, "eraserType is invalid when processCommandEraserInputData");
            return null;
        }
        if (!BitmapUtils.checkImageByteArrayValid(visionImage) || visionImage.getMetadata() == null) {
            VisionLog.error(TAG, "image is invalid when processCommandEraserInputData");
            return null;
        }
        if (eraserType == EraserType.PASSER_BY_YOYO) {
            // bundle.get with instanceof, not getInt, so that a missing key fails instead of
            // silently reading 0.
            Object mainCharacterNumValue = bundle.get(MAIN_CHARACTER_NUM);
            if (!(mainCharacterNumValue instanceof Integer)) {
                VisionLog.error(TAG,
                        "bundle key MAIN_CHARACTER_NUM type is invalid when processCommandEraserInputData");
                return null;
            }
            int mainCharacterNum = (Integer) mainCharacterNumValue;
            ArrayList<Bundle> mainCharacterBundleList = bundle.getParcelableArrayList(MAIN_CHARACTER_RECT_LIST);
            if (!isMainCharacterBundleListValid(mainCharacterBundleList, mainCharacterNum)) {
                return null;
            }
            Object imageSecTypeValue = bundle.get(IMAGE_SEC_TYPE);
            if (!(imageSecTypeValue instanceof Integer)) {
                VisionLog.error(TAG,
                        "bundle key IMAGE_SEC_TYPE type is invalid when processCommandEraserInputData");
                return null;
            }
            int imageSecType = (Integer) imageSecTypeValue;
            Object sexLabelRateValue = bundle.get(SEX_LABEL_RATE);
            if (!(sexLabelRateValue instanceof Float)) {
                VisionLog.error(TAG,
                        "bundle key SEX_LABEL_RATE type is invalid when processCommandEraserInputData");
                return null;
            }
            float sexLabelRate = (Float) sexLabelRateValue;
            String clientSessionId = bundle.getString(CLIENT_SESSION_ID);
            // clientSessionId is already typed String, so this test fails only when the key is
            // missing or null; an empty id only logs a warning below.
            if (!(clientSessionId instanceof String)) {
                VisionLog.error(TAG,
                    "bundle key eraser_client_session_id type is invalid when processCommandEraserInputData");
                return null;
            } else {
                VisionLog.info(TAG, "clientSessionId:" + clientSessionId + ",imageSecType:" + imageSecType
                        + ",sexLabelRate:" + sexLabelRate + ",eraserType:" + eraserType
                        + " when processPassByEraserInputData");
            }

            if (TextUtils.isEmpty(clientSessionId)) {
                VisionLog.warn(TAG, "clientSessionId is empty when processCommandEraserInputData");
            }
            // Mutates the caller's bundle: the id is copied under "clientSessionId", the same key
            // cancel sends to the engine, and the bundle is then nested into the request.
            bundle.putString("clientSessionId", clientSessionId);
            Bundle data = new Bundle();

            SharedMemory sharedMemoryMask = null;
            // With -1 no mask is read or allocated and sharedMemoryMask stays null; any other
            // count requires humanMask to pass checkImageByteArrayValid.
            if (mainCharacterNum == -1) {
                VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
            } else {
                if (!BitmapUtils.checkImageByteArrayValid(humanMask)) {
                    VisionLog.error(TAG, "mask is invalid when processCommandEraserInputData");
                    return null;
                }
                // The shared-memory name includes this request Bundle's hash code, and the region
                // is stored in data under "client_mask".
                sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(data,
                        "client_mask" + data.hashCode(),
                        "client_mask", humanMask.getByteArray());
                if (sharedMemoryMask == null) {
                    VisionLog.error(TAG, "sharedMemoryMask is invalid when processCommandEraserInputData");
                    return null;
                }
            }

            SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.putBytesToBundle(data,
                    "client_image" + data.hashCode(),
                    "client_image", visionImage.getByteArray());
            if (sharedMemoryImage == null) {
                // Frees the mask region already allocated above, so a failed image allocation does
                // not leave it behind.
                VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
                VisionLog.error(TAG, "sharedMemoryImage is invalid when processCommandEraserInputData");
                return null;
            }
            data.putInt("eraser_type", eraserType.getIndex());
            data.putBundle("eraser_extra_bundle", bundle);
            // Function selector 0 for this path; the CommandEraserInputParam path sends -1.
            data.putInt("command_eraser_engine_function", 0);
            data.putInt("origin_width", visionImage.getMetadata().getWidth());
            data.putInt("origin_height", visionImage.getMetadata().getHeight());

            HashMap<String, String> extraInfoMap = new HashMap<>();
            // Uses the caller's call-chain value when present, otherwise the host app's package
            // name.
            String callChainInfo = bundle.getString("visionengine_call_chain_info");
            if (TextUtils.isEmpty(callChainInfo)) {
                extraInfoMap.put("visionengine_call_chain_info", this.appContext.getPackageName());
            } else {
                extraInfoMap.put("visionengine_call_chain_info", callChainInfo);
            }
            data.putSerializable("process_extra_info_key", extraInfoMap);
            return data;
        } else {
            VisionLog.error(TAG, "eraserType is invalid when processCommandEraserInputData");
            return null;
        }
    }

    /**
     * Builds the request for the public erasePasserBy from a CommandEraserInputParam. The mask now
     * comes from the param's intent info, the function selector is -1, and no eraser_type is set.
     * Any failed check, including a null bundle, gives null.
     */
    private Bundle processCommandEraserInputData(VisionImage visionImage, CommandEraserInputParam param, Bundle bundle) {
        if (!CommandEraserInputParam.isValid(param) || !BitmapUtils.checkImageByteArrayValid(visionImage) ||
                visionImage.getMetadata() == null || bundle == null) {
            VisionLog.error(TAG, "param is invalid when processCommandEraserInputData");
            return null;
        }
        Bundle data = new Bundle();

        SharedMemory sharedMemoryMask = null;
        if (param.getIntentInfo().getMainCharacterNum() == -1) {
            VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
        } else {
            byte[] mask = param.getIntentInfo().getHumanMask();
            // A null or zero-length mask is rejected unless mainCharacterNum is -1.
            if (mask == null || mask.length == 0) {
                VisionLog.error(TAG, "mask is invalid when processCommandEraserInputData");
                return null;
            }
            sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(data,
                "client_mask" + data.hashCode(), "client_mask",
                mask);
            if (sharedMemoryMask == null) {
                VisionLog.error(TAG, "sharedMemoryMask is invalid when processCommandEraserInputData");
                return null;
            }
        }

        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.putBytesToBundle(data,
            "client_image" + data.hashCode(), "client_image",
            visionImage.getByteArray());
        if (sharedMemoryImage == null) {
            // Same cleanup as the other overload: the mask region is freed when the image region
            // cannot be created.
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processCommandEraserInputData");
            return null;
        }
        data.putBundle("eraser_extra_bundle", bundle);
        data.putInt("command_eraser_engine_function", -1);
        data.putInt("origin_width", visionImage.getMetadata().getWidth());
        data.putInt("origin_height", visionImage.getMetadata().getHeight());
        // Applied last, so any key from the param that matches one set above replaces that earlier
        // value.
        data.putAll(CommandEraserInputParam.toBundle(param));

        HashMap<String, String> extraInfoMap = new HashMap<>();
        String callChainInfo = bundle.getString("visionengine_call_chain_info");
        if (TextUtils.isEmpty(callChainInfo)) {
            extraInfoMap.put("visionengine_call_chain_info", this.appContext.getPackageName());
        } else {
            extraInfoMap.put("visionengine_call_chain_info", callChainInfo);
        }
        data.putSerializable("process_extra_info_key", extraInfoMap);
        return data;
    }

    /**
     * Decides how a single-result outcome reaches the caller: a null result or callback gives 3003
     * (sent only if a callback exists), code 0 with a valid bitmap goes to onResult, code 0 with
     * an invalid bitmap gives 3004, 3002 is dropped silently, and any other code goes to onError
     * unchanged.
     */
    private void processEraserResult(IVisionResultCallback<EraserResult> resultCallback, EraserResult erasePassByResult) {
        if (erasePassByResult == null || resultCallback == null) {
            VisionLog.error(TAG,
                    "eraserResult or callback is null,resultCode:" + 3003);
            Optional.ofNullable(resultCallback).ifPresent(callback -> {
                callback.onError(3003);
            });
            return;
        }
        if (erasePassByResult.getResultCode() == 0 &&
                BitmapUtils.checkImageValid(erasePassByResult.getBitmap())) {
            VisionLog.info(TAG, "return result to client call back success");
            resultCallback.onResult(erasePassByResult);
        } else if (erasePassByResult.getResultCode() == 0 &&
                !BitmapUtils.checkImageValid(erasePassByResult.getBitmap())) {
            VisionLog.error(TAG, "call back error,image is invalid,resultCode:"
                    + 3004);
            resultCallback.onError(3004);
        } else {
            // A canceled session gets no callback at all, neither result nor error.
            if (erasePassByResult.getResultCode() == 3002) {
                VisionLog.warn(TAG, "client cancel detect");
                return;
            }
            VisionLog.error(TAG, "call back error,error code:" + erasePassByResult.getResultCode());
            resultCallback.onError(erasePassByResult.getResultCode());
        }
    }

    /**
     * Makes the repaired bitmap match the client's original in its alpha flag and color space, so
     * the output looks like the input. originalBitmap was already checked in
     * convertToBytesVisionImage on both calling paths.
     */
    private void updateRepairImageMetadataByClientImage(Bitmap originalBitmap, EraserResult eraserResult) {
        if (!isRepairBitmapValid(eraserResult)) {
            return;
        } else {
            boolean hasAlpha = originalBitmap.hasAlpha();
            eraserResult.getBitmap().setHasAlpha(hasAlpha);
            VisionLog.debug(TAG, "setHasAlpha done");

            // 使用客户端原图的色彩空间
            ColorSpace colorSpace = originalBitmap.getColorSpace();
            if (colorSpace != null) {
                // setColorSpace throws IllegalArgumentException for color spaces the bitmap cannot
                // take; that is logged and the bitmap keeps its own color space.
                try {
                    eraserResult.getBitmap().setColorSpace(colorSpace);
                    VisionLog.debug(TAG, "setColorSpace done");
                } catch (IllegalArgumentException e) {
                    VisionLog.error(TAG, "set color space exception");
                }
            } else {
                VisionLog.warn(TAG, "client image color space is empty");
            }
        }
    }

    /**
     * 取消指定任务
     *
     * <p>
     * 该接口不要在主线程调用 <br>
     *
     * @param cancelSessionId 需要取消的会话id
     * @return 执行结果
     * @throws IllegalThreadStateException 主线程调用
     */
    public int cancel(String cancelSessionId) {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Flagged locally before the engine is asked, so a thread still waiting on its latch sees
        // the cancel and drops the result even if the engine call fails.
        sessionController.cancelSession(cancelSessionId);
        Bundle bundle = new Bundle();
        // Same key that processCommandEraserInputData copies into the nested request bundle, which
        // lets the engine match this request.
        bundle.putString("clientSessionId", cancelSessionId);
        return super.cancel(bundle);
    }

    /**
     * 关闭引擎，释放相关资源
     *
     * <p>
     * 该接口不要在主线程调用<br>
     * 调用该接口会取消所有会话<br>
     *
     * @throws IllegalThreadStateException 主线程调用
     */
    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel all session");
        // Every session is flagged before the connection closes, so blocked calls that wake up
        // afterwards drop their results instead of calling back.
        sessionController.cancelAllSession();

        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * 命令消除指定区域
     *
     * <p>
     * 该接口不要在主线程调用 <br>
     * 消除场景的处理结果通过resultCallback返回 <br>
     *
     * @param image          原始图片，需为VisionImage类型，必须为Argb8888格式
     * @param commandMask    意图分割区域掩码，mainCharacterNum为-1时不使用
     * @param eraserType     消除类型。{@link EraserType}
     * @param resultCallback 回调对象
     * @param bundle         消除参数
     * @throws IllegalThreadStateException 主线程调用
     */
    public void erase(VisionImage image, VisionImage commandMask, EraserType eraserType,
                      final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        // Runs synchronously on the caller's thread and returns only after the callback has fired,
        // or been skipped for a cancel.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }
        // Only PASSER_BY_YOYO is accepted; commandMask is passed on as the human mask, and any
        // other type fails with 3001.
        if (eraserType == EraserType.PASSER_BY_YOYO) {
            erasePasserBy(image, commandMask, eraserType, resultCallback, bundle);
        } else {
            VisionLog.error(TAG, "eraserType is invalid");
            resultCallback.onError(3001);
        }
    }

    /**
     * pass by消除指定区域
     * 该接口不要在主线程调用 <br>
     * 分割结果和修复结果依次通过resultCallback返回 <br>
     *
     * @param image          原始图片，需为VisionImage类型，必须为Argb8888格式
     * @param param          指代词信息。{@link CommandEraserInputParam}
     * @param resultCallback 回调对象
     * @param bundle         消除参数
     * @throws IllegalThreadStateException 主线程调用
     */
    public void erasePasserBy(VisionImage image, CommandEraserInputParam param,
                              final IVisionResultCallback<EraserResult> resultCallback, Bundle bundle) {
        // Two-stage blocking flow: a segmentation result (type 1) and then a repair result are
        // each delivered through the same callback, each with its own latch and 20-second wait.
        // The repair stage is awaited only when segmentation returned code 0.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }

        VisionImage visionImage = convertToBytesVisionImage(image, resultCallback);
        if (visionImage == null) {
            return;
        }

        Bundle data = processCommandEraserInputData(visionImage, param, bundle);
        if (data == null) {
            resultCallback.onError(3001);
            return;
        }

        CountDownLatch passByCountDownLatch = new CountDownLatch(1);
        CountDownLatch repairCountDownLatch = new CountDownLatch(1);
        String clientSessionId = param.getSessionId();
        if (!sessionController.addSession(clientSessionId,
                new SessionContext(passByCountDownLatch, repairCountDownLatch))) {
            resultCallback.onError(3001);
            return;
        }

        // Filled with empty results rather than null so onResult can call setResultCode when the
        // engine sends a code without a result.
        EraserResult[] erasePassByResult = new EraserResult[] {new EraserResult()};
        EraserResult[] erasePassByRepairResult = new EraserResult[] {new EraserResult()};
        super.processWithoutTimeout(data, new IVisionResultCallback<Bundle>() {
            @Override
            public void onResult(Bundle data) {
                VisionResult<EraserResult> resultData = new EraserResult().convertToVisionResult(data);
                if (resultData != null) {
                    if (resultData.getResult() != null) {
                        // 结果类型1为分割结果，其余为修复结果
                        if (resultData.getResult().getDetectResultType() == 1) {
                            erasePassByResult[0] = resultData.getResult();
                            passByCountDownLatch.countDown();
                        } else {
                            erasePassByRepairResult[0] = resultData.getResult();
                            repairCountDownLatch.countDown();
                        }
                    } else {
                        // A code with no result ends both stages at once, so neither wait runs to
                        // its timeout.
                        erasePassByResult[0].setResultCode(resultData.getResultCode());
                        erasePassByRepairResult[0].setResultCode(resultData.getResultCode());
                        passByCountDownLatch.countDown();
                        repairCountDownLatch.countDown();
                    }
                } else {
                    // A Bundle that fails conversion opens both latches, and the holders keep
                    // their initial empty results.
                    passByCountDownLatch.countDown();
                    repairCountDownLatch.countDown();
                }
            }

            @Override
            public void onError(int resultCode) {
                // 错误码转换
                int eraserResultCode = CommandEraserResultCode.convertVisionEngineCode(resultCode);
                VisionLog.error(TAG, "eraser pass by error,eraserResultCode:" + eraserResultCode
                        + " when processPassByEraser");
                // Both stages get the same mapped code and both latches open; a cancel is handled
                // by the waiting thread, not here.
                erasePassByResult[0] = new EraserResult(eraserResultCode);
                erasePassByRepairResult[0] = new EraserResult(eraserResultCode);
                passByCountDownLatch.countDown();
                repairCountDownLatch.countDown();
            }
        });

        // wait request finish
        try {
            // On timeout only 2011 is reported and the repair stage is skipped.
            if (!passByCountDownLatch.await(TIMEOUT_PASS_BY_ERASER_MASK, TimeUnit.SECONDS)) {
                // error, just send error code
                resultCallback.onError(2011);
                VisionLog.error(TAG, "erase passerby mask detect time out");
                return;
            }
            // cancel function
            if (isCancelCallback(clientSessionId)) {
                return;
            }
            // Segmentation is passed on as soon as its code is 0, without the bitmap check that
            // processEraserResult applies on the other path.
            if (erasePassByResult[0].getResultCode() == 0) {
                resultCallback.onResult(erasePassByResult[0]);
            } else {
                resultCallback.onError(erasePassByResult[0].getResultCode());
            }

            if (erasePassByResult[0].getResultCode() == 0) {
                // The 20-second repair wait starts only after the segmentation callback has
                // returned, so a slow callback delays it.
                if (!repairCountDownLatch.await(TIMEOUT_PASS_BY_ERASER_REPAIR, TimeUnit.SECONDS)) {
                    resultCallback.onError(2011);
                    VisionLog.error(TAG, "erase passerby repair detect time out");
                    return;
                }
                // Runs before the cancel check; it only changes the repair bitmap, which is then
                // discarded if the session was canceled.
                updateRepairImageMetadataByClientImage(image.getBitmap(), erasePassByRepairResult[0]);
                // cancel function, just drop back
                if (isCancelCallback(clientSessionId)) {
                    return;
                }
                if (erasePassByRepairResult[0].getResultCode() == 0) {
                    resultCallback.onResult(erasePassByRepairResult[0]);
                } else {
                    resultCallback.onError(erasePassByRepairResult[0].getResultCode());
                }
            } else {
                VisionLog.error(TAG, "segment is error, no need to wait repair result");
            }
        } catch (InterruptedException interruptedException) {
            VisionLog.error(TAG, "erase pass by exception," + interruptedException.getMessage());
            // Interruption in either wait is reported as 2013, possibly after segmentation was
            // already delivered.
            resultCallback.onError(2013);
        } finally {
            // Runs on every exit, including the early returns for timeout and cancel, so the
            // session id can be registered again.
            sessionController.removeSession(clientSessionId);
        }
    }

    @Override
    protected String getTag() {
        // Supplies this class's log tag to VisionBinderClient.
        return TAG;
    }

    /**
     * 初始化引擎
     * <p>
     * 获取client后需调用open接口初始化引擎<br>
     * 该接口不要在主线程调用<br>
     *
     * @return 执行结果
     * @throws IllegalThreadStateException 主线程调用
     */
    public int open() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Returns super.open's result with an empty Bundle; the authorization flag and resource
        // info are already in baseBundle from the constructor.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }
}
