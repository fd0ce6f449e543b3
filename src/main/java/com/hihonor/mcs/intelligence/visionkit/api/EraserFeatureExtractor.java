/*
 * Runs an image-erase request against a bound vision engine and turns its asynchronous answers
 * into calls on the caller's callback. erase validates the inputs, builds an engine bundle with
 * the image and mask in shared memory, and submits it. The calling thread then blocks on
 * CountDownLatch objects until the anonymous engine callback has filled one-element result arrays.
 * SMART erasing waits for two answers, a segment result and then a repair result, while NORMAL
 * waits only for the repair result. A SessionController shared by the waiting thread, the engine
 * callback and cancel tracks each session id so that a cancelled session yields the cancel code.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserAbilityConfig;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResultCode;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.RepairLatchParams;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionContext;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.SessionController;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@SuppressLint({"RestrictedApi"})
public class EraserFeatureExtractor extends VisionBinderClient {

    // Public bundle keys that callers use to pass the session id, the start and end points and the
    // image parameters into erase.
    public static final String CLIENT_SESSION_ID = "eraser_client_session_id";
    public static final String END_POS = "eraser_end_pos";
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";
    public static final String START_POS = "eraser_start_pos";
    public static final String SERVICE_PROVIDER_TYPE = "service_provider_type";

    private static final String DEFAULT_MODEL_VERSION = "";
    private static final String ENGINE_NAME = "eraser_feature_solution_engine";
    // Evaluated once at class load from the region system property, and used only to pick the
    // repair timeout.
    private static final boolean IS_CHINA_VERSION = "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int PREPARE_WAIT_TIME = 10000;
    private static final int PUT_FAILED = -1;
    private static final int PUT_SUCCESS = 0;
    private static final String TAG = "EraserFeatureExtractor";
    private static final int TIMEOUT = 23;
    // Wait limits in seconds, used with TimeUnit.SECONDS. The segment wait is always
    // TIMEOUT_SEGMENT, while setRepairLatchWait picks a repair limit from region, ability flag and
    // eraser type.
    private static final int TIMEOUT_NORMAL_REPAIR_OVS = 71;
    private static final int TIMEOUT_NORMAL_REPAIR_OVS_HONOR = 63;
    private static final int TIMEOUT_REPAIR = 43;
    private static final int TIMEOUT_SEGMENT = 23;
    private static final int TIMEOUT_SMART_REPAIR = 23;
    private static final int TIMEOUT_SMART_REPAIR_OVS = 71;
    private static final int TIMEOUT_SMART_REPAIR_OVS_HONOR = 43;
    // Shared between the thread blocked in erase and the engine callback thread. It records which
    // session ids are live and which have been cancelled.
    private final SessionController sessionController = new SessionController();
    // Set once in the constructor from the client map. Outside the CN region it selects the
    // shorter repair timeouts.
    private boolean IS_HONOR_ABILITY;

    private EraserFeatureExtractor(Context context, int maxKeepAliveTimeSeconds, Map<Object, Object> map) {
        super(context, ENGINE_NAME, maxKeepAliveTimeSeconds, map);
        // Every request sent through the base client carries this resource descriptor, which holds
        // the engine name and an empty model version.
        this.baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
        this.IS_HONOR_ABILITY = EraserAbilityConfig.isHonorAbility(map);
    }

    // Engine support is checked first, and EraserCloudDetector is consulted only when the engine
    // reports SUPPORT. Any other value from the first check is returned unchanged.
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility ability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        if (ability == FeatureAbility.SUPPORT) {
            ability = EraserCloudDetector.getAvailability(context);
        }
        VisionLog.info(TAG, "getAvailability,code = " + ability);
        return ability;
    }

    // Values above MAX_KEEP_ALIVE_TIME are clamped, so 120 becomes 60 while 30 stays 30. The
    // caller's map is modified in place to hold the business name, so it must be non-null and
    // mutable, and the constructor then reads the ability flag from it.
    public static EraserFeatureExtractor getClient(Context context, int maxKeepAliveTimeSeconds, String string, Map<Object, Object> map) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (maxKeepAliveTimeSeconds > MAX_KEEP_ALIVE_TIME) {
            maxKeepAliveTimeSeconds = 60;
        }
        map.put("businessName", string);
        return new EraserFeatureExtractor(context, maxKeepAliveTimeSeconds, map);
    }

    // Builds the engine callback for one session, or returns null when the arguments fail
    // validation or the controller refuses the session id. For SMART, whichever answer arrives
    // while segmentResult[0] is still null counts as the segment result, and the next answer
    // counts as the repair result.
    private IVisionResultCallback<Bundle> getEraserCallback(Bundle bundle, String sessionId, CountDownLatch segmentLatch,
            CountDownLatch repairLatch, EraserResult[] segmentResult, EraserResult[] repairResult) {
        if (!isInputValid(bundle, sessionId, segmentLatch, repairLatch, segmentResult, repairResult)) {
            return null;
        }
        // The session is registered before the callback exists, so cancel can mark it while the
        // request is still running.
        if (!sessionController.addSession(sessionId,
                new SessionContext(segmentLatch, repairLatch))) {
            return null;
        }
        int eraserType = bundle.getInt("eraser_type");
        return new IVisionResultCallback<Bundle>() {
            @Override
            public void onError(int n) {
                // A cancelled session replaces the converted engine code with 30002, which
                // processEraserResult later reports to no one.
                int n2 = EraserResultCode.convertVisionEngineCode(n);
                if (isCancelCallback(sessionId)) {
                    n2 = 30002;
                }
                VisionLog.error(TAG, "eraser error,eraserResultCode:" + n2 + " when erase");
                // An error before any SMART segment result releases both latches. The segment wait
                // then reports the error, and the repair wait wakes at once and stops at the
                // segment check instead of waiting out its timeout.
                if (eraserType == EraserType.SMART.getIndex() && segmentResult[0] == null) {
                    VisionLog.error(TAG, "segment onError and count down");
                    segmentResult[0] = new EraserResult(n2);
                    segmentLatch.countDown();
                } else {
                    VisionLog.error(TAG, "repair onError and count down");
                    repairResult[0] = new EraserResult(n2);
                }
                repairLatch.countDown();
            }

            @Override
            public void onResult(Bundle bundle) {
                VisionResult<EraserResult> visionResult = new EraserResult().convertToVisionResult(bundle);
                // The first SMART answer always releases segmentLatch. On success repairLatch
                // stays closed until the repair answer arrives. On failure or cancel it is
                // released too, so the repair wait does not block.
                if (eraserType == EraserType.SMART.getIndex() && segmentResult[0] == null) {
                    if (isCancelCallback(sessionId)) {
                        segmentResult[0] = new EraserResult(30002);
                        repairLatch.countDown();
                    } else {
                        if (visionResult != null && visionResult.getResultCode() == 0) {
                            VisionLog.info(TAG, "segment success and count down");
                            segmentResult[0] = visionResult.getResult();
                        } else {
                            VisionLog.error(TAG, "segment fail and count down");
                            // A missing VisionResult is recorded as code 1010, so the waiting
                            // thread always finds a non-null result to report.
                            segmentResult[0] = new EraserResult(visionResult != null ? visionResult.getResultCode() : 1010);
                            repairLatch.countDown();
                        }
                    }
                    segmentLatch.countDown();
                    return;
                }
                // Repair answer, or the only answer for NORMAL. A cancelled session overrides even
                // a successful engine result with 30002.
                if (isCancelCallback(sessionId)) {
                    repairResult[0] = new EraserResult(30002);
                } else {
                    if (visionResult != null && visionResult.getResultCode() == 0) {
                        VisionLog.info(TAG, "repair success and count down");
                        repairResult[0] = visionResult.getResult();
                    } else {
                        VisionLog.info(TAG, "repair fail and count down");
                        repairResult[0] = new EraserResult(visionResult != null ? visionResult.getResultCode() : 1010);
                    }
                }
                repairLatch.countDown();
            }
        };
    }

    // Returns null when the key is absent or holds anything other than a Point, since Bundle.get
    // gives null for a missing key and instanceof is false for null.
    private Point getPointFromBundle(Bundle bundle, String key) {
        Object object = bundle.get(key);
        if (object instanceof Point) {
            return (Point) object;
        }
        VisionLog.error(TAG, "extraInfo,bundle key " + key + " type is invalid when getPointFromBundle");
        return null;
    }

    private boolean isCancelCallback(String sessionId) {
        return sessionController.isSessionCanceled(sessionId);
    }

    // The image must pass the generic bitmap check and also be ARGB_8888. Any other config is
    // rejected, with only an info log.
    private boolean isImageFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return true;
        }
        VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
        return false;
    }

    // Checks the segment parameters, then the session id, then the repair parameters, and logs
    // only the first group that fails.
    private boolean isInputValid(Bundle bundle, String sessionId, CountDownLatch segmentLatch,
            CountDownLatch repairLatch, EraserResult[] segmentResult, EraserResult[] repairResult) {
        String logMsg;
        if ((bundle == null && segmentResult == null) || segmentResult.length == 0 || segmentLatch == null) {
            logMsg = "process segment params is invalid";
        } else if (sessionId == null || sessionId.isEmpty()) {
            logMsg = "session id is invalid.";
        } else if (repairResult == null || repairResult.length == 0 || repairLatch == null) {
            logMsg = "process repair params is invalid";
        } else {
            return true;
        }
        VisionLog.error(TAG, logMsg);
        return false;
    }

    // The mask must be ALPHA_8, unlike the ARGB_8888 image.
    private boolean isMaskFormatValid(Bitmap bitmap) {
        if (!BitmapUtils.checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
            return true;
        }
        VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
        return false;
    }

    // Metadata is copied only onto a successful result that has a usable bitmap, so error results
    // pass through untouched.
    private boolean isRepairBitmapValid(EraserResult eraserResult) {
        if (eraserResult == null || eraserResult.getResultCode() != 0) {
            return false;
        }
        return BitmapUtils.checkImageValid(eraserResult.getBitmap());
    }

    private static boolean isRepairLatchParamIllegal(CountDownLatch latch, EraserResult[] result, Bitmap bit) {
        return latch == null || isRepairResultIllegal(result) || !BitmapUtils.checkImageValid(bit);
    }

    private static boolean isRepairResultIllegal(EraserResult[] result) {
        return result == null || result.length == 0;
    }

    // A missing array or a still-null slot counts as an error, which covers a segment wait that
    // timed out before any answer.
    private boolean isSegmentResultError(EraserResult[] eraserResults) {
        if (eraserResults == null || eraserResults.length == 0) {
            return true;
        }
        EraserResult eraserResult = eraserResults[0];
        return eraserResult == null || eraserResult.getResultCode() != 0;
    }

    // Blocks the calling thread until the engine answers or a timeout fires, then reports through
    // resultCallback on this same thread. For SMART the callback can receive two results: the
    // segment first, then the repaired image.
    private void processEraseAndResultCallback(EraserType eraserType, IVisionResultCallback<EraserResult> resultCallback,
            Bundle inputBundle, Bitmap inputImage) {
        if (resultCallback == null) {
            VisionLog.error(TAG, "resultCallback is invalid when processEraseAndResultCallback");
            return;
        }
        if (inputBundle == null || eraserType == null || !BitmapUtils.checkImageValid(inputImage)) {
            VisionLog.error(TAG, "input params is invalid");
            resultCallback.onError(3001);
            return;
        }
        // Each latch is released exactly once per expected answer, and the one-element arrays
        // carry results from the engine callback thread to this thread. The countDown before await
        // gives the reader a consistent view of the array slot.
        CountDownLatch segmentLatch = new CountDownLatch(1);
        CountDownLatch repairLatch = new CountDownLatch(1);
        EraserResult[] segmentResult = new EraserResult[]{null};
        EraserResult[] repairResult = new EraserResult[]{null};
        // This bundle exists only to pass the session id and eraser type to getEraserCallback. The
        // engine receives inputBundle.
        Bundle callbackBundle = new Bundle();
        String sessionId = inputBundle.getString(CLIENT_SESSION_ID);
        callbackBundle.putString(CLIENT_SESSION_ID, sessionId);
        callbackBundle.putInt("eraser_type", eraserType.getIndex());
        IVisionResultCallback<Bundle> callback = getEraserCallback(callbackBundle, sessionId, segmentLatch, repairLatch, segmentResult, repairResult);
        if (callback == null) {
            VisionLog.error(TAG, "processCallback is invalid");
            resultCallback.onError(3001);
            return;
        }
        // The request is submitted before any wait begins, because the latches can only be
        // released by the callback it receives.
        super.processWithoutTimeout(inputBundle, callback);
        try {
            // For SMART the segment wait comes first, so a segment failure or timeout is reported
            // before the repair wait sees the already released repairLatch.
            if (eraserType == EraserType.SMART) {
                setSegmentLatchWait(sessionId, resultCallback, segmentLatch, repairLatch, segmentResult);
            }
            setRepairLatchWait(new RepairLatchParams.Builder(resultCallback).setSessionId(sessionId).setSmartEraser(eraserType == EraserType.SMART)
                    .setProcessSegmentResult(segmentResult).setProcessRepairResult(repairResult).setRepairCountDownLatch(repairLatch).setImage(inputImage).build());
            // The session is removed on both the normal and the interrupted path, including when a
            // wait returns early, so the controller does not keep finished ids.
            sessionController.removeSession(sessionId);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "eraser exception," + e.getMessage());
            sessionController.removeSession(sessionId);
            resultCallback.onError(2013);
        }
    }

    // Returns the engine bundle, or null after logging the first failed check. Checks run in
    // order: bundle and type, an Integer under IMAGE_SEC_TYPE, a Float under SEX_LABEL_RATE, the
    // image and mask formats, then both points. Boxed types are checked exactly, so an int stored
    // as a float fails.
    private Bundle processEraserInputData(VisionImage image, VisionImage mask, EraserType eraserType, Bundle bundle) {
        String logMsg;
        if (bundle == null || eraserType == null) {
            logMsg = "bundle or eraserType is invalid when processEraserInputData";
        } else if (!(bundle.get(IMAGE_SEC_TYPE) instanceof Integer)) {
            logMsg = "bundle key IMAGE_SEC_TYPE type is invalid when processEraserInputData";
        } else if (!(bundle.get(SEX_LABEL_RATE) instanceof Float)) {
            logMsg = "bundle key SEX_LABEL_RATE type is invalid when processEraserInputData";
        } else {
            Integer n = (Integer) bundle.get(IMAGE_SEC_TYPE);
            int imageSecType = n;
            Float n2 = (Float) bundle.get(SEX_LABEL_RATE);
            float sexLabelRate = n2;
            VisionLog.info(TAG, "imageSecType:" + imageSecType + " eraserType:" + eraserType.getIndex() + " when processEraserInputData");
            if (BitmapUtils.checkImageValid(image) && isImageFormatValid(image.getBitmap())
                    && BitmapUtils.checkImageValid(mask) && isMaskFormatValid(mask.getBitmap())) {
                Bundle inputBundle = new Bundle();
                if (putStartAndEndPositionToInputBundle(bundle, inputBundle) != 0) {
                    return null;
                }
                // The engine function is 0 for SMART and 1 for NORMAL, and every other EraserType
                // is rejected before any shared memory is allocated.
                if (eraserType == EraserType.SMART) {
                    inputBundle.putInt("eraser_engine_function", 0);
                } else if (eraserType == EraserType.NORMAL) {
                    inputBundle.putInt("eraser_engine_function", 1);
                } else {
                    VisionLog.error(TAG, "eraserType is not support when processEraserInputData");
                    return null;
                }
                SharedMemory sharedImage = VisionSharedMemoryUtil.putBitmapAndSizeToBundle(inputBundle, image.getBitmap(), "eraser_solution_client_image",
                        "eraser_solution_client_image", false);
                SharedMemory sharedMask = VisionSharedMemoryUtil.putBitmapAndSizeToBundle(inputBundle, mask.getBitmap(), "eraser_solution_client_mask",
                        "eraser_solution_client_mask", false);
                // If only one shared memory region was created, it is closed here, because the
                // bundle is discarded and no one else would release it.
                if (sharedImage == null || sharedMask == null) {
                    logMsg = "sharedMemoryImage or sharedMemoryImage is invalid when processEraserInputData";
                    Optional.ofNullable(sharedImage).ifPresent(SharedMemory::close);
                    Optional.ofNullable(sharedMask).ifPresent(SharedMemory::close);
                } else {
                    String sessionId = bundle.getString(CLIENT_SESSION_ID);
                    // An empty session id is only logged here. getEraserCallback later refuses it,
                    // so the request ends with error 3001 instead of running.
                    if (TextUtils.isEmpty(sessionId)) {
                        VisionLog.warn(TAG, "clientSessionId is empty");
                    }
                    // The same id is stored under both key names, which lets the engine-side
                    // cancel in cancelV2, sent under clientSessionId, match this request.
                    inputBundle.putString("clientSessionId", sessionId);
                    inputBundle.putString(CLIENT_SESSION_ID, sessionId);
                    inputBundle.putInt(IMAGE_SEC_TYPE, imageSecType);
                    inputBundle.putFloat(SEX_LABEL_RATE, sexLabelRate);
                    HashMap info = new HashMap<>();
                    String string = bundle.getString("visionengine_call_chain_info");
                    // The call chain falls back to this app's package name when the caller
                    // supplies none.
                    if (TextUtils.isEmpty(string)) {
                        info.put("visionengine_call_chain_info", appContext.getPackageName());
                    } else {
                        info.put("visionengine_call_chain_info", string);
                    }
                    inputBundle.putSerializable("process_extra_info_key", info);
                    return inputBundle;
                }
            } else {
                logMsg = "image or mask is invalid when processEraserInputData";
            }
        }
        VisionLog.error(TAG, logMsg);
        return null;
    }

    // Results map to client calls in this order. Code 0 with a valid bitmap goes to onResult. Code
    // 0 with a bad bitmap becomes onError(30004). Code 30002 produces no call at all, so a
    // cancelled erase stays silent. Every other code is passed to onError unchanged.
    private void processEraserResult(IVisionResultCallback<EraserResult> resultCallback, EraserResult eraserResult) {
        if (eraserResult == null || resultCallback == null) {
            VisionLog.error(TAG, "eraserResult or callback is null,resultCode:" + 30003);
            Optional.ofNullable(resultCallback).ifPresent(iVisionResultCallback -> iVisionResultCallback.onError(30003));
        } else {
            if (eraserResult.getResultCode() == 0 && BitmapUtils.checkImageValid(eraserResult.getBitmap())) {
                VisionLog.info(TAG, "return result to client call back success");
                resultCallback.onResult(eraserResult);
                return;
            }
            if (eraserResult.getResultCode() == 0 && !BitmapUtils.checkImageValid(eraserResult.getBitmap())) {
                VisionLog.error(TAG, "call back error,image is invalid,resultCode:" + 30004);
                resultCallback.onError(30004);
                return;
            }
            if (eraserResult.getResultCode() == 30002) {
                VisionLog.warn(TAG, "client cancel detect");
                return;
            }
            VisionLog.error(TAG, "call back error,error code:" + eraserResult.getResultCode());
            resultCallback.onError(eraserResult.getResultCode());
        }
    }

    // A timeout is reported as 2011. Bad arguments are reported as 30003 when a callback exists.
    private void processTimeoutCallback(IVisionResultCallback<EraserResult> resultCallback, String logMsg) {
        if (resultCallback == null || TextUtils.isEmpty(logMsg)) {
            VisionLog.error(TAG, "resultCallback or logMsg is invalid when processTimeoutCallback");
            Optional.ofNullable(resultCallback).ifPresent(iVisionResultCallback -> iVisionResultCallback.onError(30003));
            return;
        }
        VisionLog.error(TAG, logMsg);
        resultCallback.onError(2011);
    }

    // Copies the two points from the caller's bundle into the engine bundle. The parameter names
    // are swapped relative to their roles: the first bundle is the source and the second the
    // target.
    private int putStartAndEndPositionToInputBundle(Bundle inputBundle, Bundle processBundle) {
        Point startPosition = getPointFromBundle(inputBundle, "eraser_start_pos");
        Point endPosition = getPointFromBundle(inputBundle, "eraser_end_pos");
        if (startPosition == null || endPosition == null) {
            VisionLog.error(TAG, " startPosition or endPosition is invalid when processEraserInputData");
            return PUT_FAILED;
        }
        VisionLog.info(TAG, " startPosition:" + startPosition.toString() + " endPosition:" + endPosition.toString());
        processBundle.putParcelable("eraser_start_pos", startPosition);
        processBundle.putParcelable("eraser_end_pos", endPosition);
        return PUT_SUCCESS;
    }

    // Returns without calling back when params or its callback is null. Otherwise exactly one
    // outcome is reported: 30003, a timeout, silence after a segment error, or the result passed
    // to processEraserResult.
    private void setRepairLatchWait(RepairLatchParams params) throws InterruptedException {
        VisionLog.info(TAG, "setRepairLatchWait entry");
        if (params == null || params.getCallback() == null) {
            VisionLog.error(TAG, "params or resultCallback is invalid");
            return;
        }
        if (isRepairLatchParamIllegal(params.getRepairCountDownLatch(), params.getRepairResult(), params.getClientImage())) {
            VisionLog.error(TAG, "repair latch param is invalid");
            params.getCallback().onError(30003);
            return;
        }
        int timeout;
        // For example, a NORMAL erase waits 43 seconds in the CN region. Elsewhere it waits 63
        // seconds when IS_HONOR_ABILITY is set and 71 seconds when it is not. A SMART repair waits
        // 23, 43 or 71 seconds under the same three cases.
        if (IS_CHINA_VERSION) {
            timeout = params.isSmartEraser() ? TIMEOUT_SMART_REPAIR : TIMEOUT_REPAIR;
        } else if (this.IS_HONOR_ABILITY) {
            timeout = params.isSmartEraser() ? TIMEOUT_SMART_REPAIR_OVS_HONOR : TIMEOUT_NORMAL_REPAIR_OVS_HONOR;
        } else {
            timeout = params.isSmartEraser() ? TIMEOUT_SMART_REPAIR_OVS : TIMEOUT_NORMAL_REPAIR_OVS;
        }
        if (!params.getRepairCountDownLatch().await(timeout, TimeUnit.SECONDS)) {
            processTimeoutCallback(params.getCallback(), "smart repair time out");
            return;
        }
        // A failed SMART segment has already been reported by setSegmentLatchWait, so reporting
        // the repair outcome too would call the client twice.
        if (params.isSmartEraser() && isSegmentResultError(params.getSegmentResult())) {
            VisionLog.error(TAG, "segment error,stop mask result call back");
            return;
        }
        EraserResult finalResult;
        // Cancellation is checked again after waking, because cancel may arrive after the engine
        // answered but before this thread ran.
        if (isCancelCallback(params.getSessionId())) {
            finalResult = new EraserResult(30002);
        } else {
            finalResult = params.getRepairResult()[0];
        }
        updateRepairImageMetadataByClientImage(params.getClientImage(), finalResult);
        processEraserResult(params.getCallback(), finalResult);
    }

    // On timeout the client gets a timeout error and repairLatch is released. setRepairLatchWait
    // then wakes at once and stops silently, because the segment slot is still empty.
    private void setSegmentLatchWait(String sessionId, IVisionResultCallback<EraserResult> callback, CountDownLatch segmentLatch,
            CountDownLatch repairLatch, EraserResult[] segmentResult) throws InterruptedException {
        VisionLog.info(TAG, "setSegmentLatchWait entry");
        if (callback == null) {
            VisionLog.error(TAG, "resultCallback is invalid");
            return;
        }
        if (segmentResult == null || segmentResult.length == 0 || segmentLatch == null || repairLatch == null) {
            VisionLog.error(TAG, "processSegmentResult or countDownLatch is invalid");
            return;
        }
        if (!segmentLatch.await(TIMEOUT_SEGMENT, TimeUnit.SECONDS)) {
            processTimeoutCallback(callback, "smart segment time out");
            repairLatch.countDown();
        } else {
            EraserResult finalSegmentResult;
            if (isCancelCallback(sessionId)) {
                finalSegmentResult = new EraserResult(30002);
            } else {
                finalSegmentResult = segmentResult[0];
            }
            processEraserResult(callback, finalSegmentResult);
        }
    }

    // Gives the repaired bitmap the client image's alpha flag and color space, so the output
    // matches the input's metadata. A color space that setColorSpace rejects is logged, and the
    // result is still delivered.
    private void updateRepairImageMetadataByClientImage(Bitmap clientImage, EraserResult eraserResult) {
        if (!isRepairBitmapValid(eraserResult)) {
            return;
        }
        boolean clientImageHasAlpha = clientImage.hasAlpha();
        eraserResult.getBitmap().setHasAlpha(clientImageHasAlpha);
        VisionLog.debug(TAG, "setHasAlpha done");
        ColorSpace clientColorSpace = clientImage.getColorSpace();
        if (clientColorSpace == null) {
            VisionLog.warn(TAG, "client image color space is empty");
            return;
        }
        try {
            eraserResult.getBitmap().setColorSpace(clientColorSpace);
            VisionLog.debug(TAG, "setColorSpace done");
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "set color space exception");
        }
    }

    // Only marks the session as cancelled locally. The engine keeps running, and its later answers
    // are reported as 30002, which the client never receives.
    public int cancel(String sessionId) {
        return sessionController.cancelSession(sessionId);
    }

    // Marks the session cancelled locally first, so answers that race the engine cancel are still
    // suppressed. It then asks the service to cancel the request keyed by clientSessionId and
    // returns the service's code.
    public int cancelV2(String sessionId) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        sessionController.cancelSession(sessionId);
        Bundle bundle = new Bundle();
        bundle.putString("clientSessionId", sessionId);
        return super.cancel(bundle);
    }

    // Marks all sessions cancelled before closing the connection, so threads still waiting in
    // erase report nothing to their callbacks.
    public void close() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "cancel all session");
        sessionController.cancelAllSession();
        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    // Blocks until the request completes, cancels or times out, and must run off the main thread.
    // Invalid input is reported as onError(3001) without contacting the engine, and a null
    // callback returns silently.
    public void erase(VisionImage image, VisionImage mask, EraserType type, IVisionResultCallback<EraserResult> callback, Bundle bundle) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        if (callback == null) {
            VisionLog.error(TAG, "resultCallback is null");
            return;
        }
        Bundle inputBundle = processEraserInputData(image, mask, type, bundle);
        if (inputBundle == null) {
            callback.onError(3001);
            return;
        }
        processEraseAndResultCallback(type, callback, inputBundle, image.getBitmap());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    // Must run off the main thread. Passes PREPARE_WAIT_TIME to the base open as its wait limit
    // and returns the base client's code.
    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }
}
