/*
 * Gives apps a blocking client for a cloud image-eraser engine reached through VisionBinderClient.
 * Callers check getAvailability, build a client with getClient, call open, then run erase, genMask
 * or repair, and finish with cancel or close. Each of the three work calls checks the caller's
 * extra Bundle, copies the image, mask and, for repair, human-mask bytes into SharedMemory regions
 * inside a new input Bundle, and sends it with super.process. The regions are released once
 * process returns, and the output Bundle becomes an EraserResult. Every public instance method
 * throws when run on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.MainCharacterRect;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every engine call goes to the binder superclass under ENGINE_NAME, with its own wait time from
 * the constants below; the appContext and baseBundle used here come from that superclass.
 */
public class CommandEraserCloud extends VisionBinderClient {

    /**
     * Key read from the caller's extra Bundle; its value must be an Integer or building the input
     * fails.
     */
    public static final String IMAGE_SEC_TYPE = "eraser_image_sec_type";

    /**
     * Key read from the caller's extra Bundle; its value must be a Float or building the input
     * fails.
     */
    public static final String SEX_LABEL_RATE = "eraser_sex_label_rate";

    /**
     * Used as a key in three Bundles: the caller's extra, the input Bundle built for the engine,
     * and the Bundle that cancel sends.
     */
    public static final String CLIENT_SESSION_ID = "clientSessionId";

    /**
     * Key for an ArrayList of Bundles in extra, each read into a MainCharacterRect; its size must
     * equal the MAIN_CHARACTER_NUM value unless that value is -1.
     */
    public static final String MAIN_CHARACTER_RECT_LIST = "main_character_rect_list";

    /**
     * Integer key in extra; the value -1 skips the rect-list check and the mask upload in
     * processInputData.
     */
    public static final String MAIN_CHARACTER_NUM = "main_character_num";
    private static final String TAG = "CommandEraserCloud";
    /**
     * Passed as the wait argument to super.open.
     */
    private static final int PREPARE_WAIT_TIME = 10000;
    /**
     * Passed as the wait argument to super.process for erase, genMask and repair.
     */
    private static final int DETECT_WAIT_TIME = 41000;
    private static final String ENGINE_NAME = "command_eraser_cloud_engine";
    /**
     * Upper bound that getClient applies to the requested keep-alive value.
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * Private, so clients come only from getClient; the authorization flag is stored in baseBundle
     * after the superclass has been built.
     */
    private CommandEraserCloud(Context appContext, boolean isAuthorization, int keepAliveTime,
        Map<Object, Object> businessParam) {
        super(appContext, ENGINE_NAME, keepAliveTime, businessParam);
        baseBundle.putBoolean("isAuthorization", isAuthorization);
    }

    /**
     * getAvailability
     *
     * @param appContext appContext
     * @return FeatureAbility
     */
    public static FeatureAbility getAvailability(Context appContext) {
        FeatureAbility code = EngineInfoUtil.getAvailability(appContext, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + code);
        return code;
    }

    /**
     * getClient
     *
     * @param appContext appContext
     * @param keepAliveTimeMs keepAliveTimeMs
     * @param businessName businessName
     * @param businessParam businessParam
     * @return CommandEraserCloud
     */
    public static CommandEraserCloud getClient(Context appContext, int keepAliveTimeMs, String businessName,
        Map<Object, Object> businessParam) {
        // Every public instance method below repeats this guard because each one blocks on a
        // binder call.
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A request of 120 becomes 60, and 30 stays 30; Math.min does not raise values, so
        // negative input passes through unchanged.
        keepAliveTimeMs = Math.min(keepAliveTimeMs, MAX_KEEP_ALIVE_TIME);
        boolean isAuthorization = false;
        // Only a real Boolean true sets authorization; a String "true" or any other type counts as
        // false.
        if (businessParam != null && businessParam.containsKey("isAuthorization")) {
            Object authorization = businessParam.getOrDefault("isAuthorization", Boolean.FALSE);
            isAuthorization = authorization instanceof Boolean && (Boolean) authorization;
        }
        // businessName is written into the caller's own map, or a new one when none is given, and
        // that same map goes to the binder client.
        if (businessParam == null) {
            businessParam = new HashMap<>();
        }
        businessParam.put("businessName", businessName);
        return new CommandEraserCloud(appContext, isAuthorization, keepAliveTimeMs, businessParam);
    }

    /**
     * if the service is ready
     *
     * @return service state
     */
    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Sends an empty Bundle and returns the superclass's int state, unchanged.
        return super.open(new Bundle(), PREPARE_WAIT_TIME);
    }

    /**
     * the method to make erase work,block until get result
     *
     * @param originImage originImage
     * @param maskImage maskImage
     * @param eraserType eraserType
     * @param extra extra
     * @return the result of erase
     */
    public VisionResult<EraserResult> erase(VisionImage originImage, VisionImage maskImage, EraserType eraserType,
        Bundle extra) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // A null here means a check failed or a SharedMemory region could not be made, and 3001 is
        // returned with no result.
        Bundle eraserInputBundle = processInputData(originImage, maskImage, eraserType, extra);
        if (eraserInputBundle == null) {
            return new VisionResult<>(3001, null);
        }
        // Sets 0 as the function selector for the engine.
        eraserInputBundle.putInt("command_eraser_engine_function", 0);
        // These references are kept so the regions can be released after process; client_mask is
        // not put in the Bundle when MAIN_CHARACTER_NUM is -1, so this lookup then gets null.
        SharedMemory sharedMemoryImage =
            (SharedMemory)eraserInputBundle.getParcelable("client_image");
        SharedMemory sharedMemoryMask = (SharedMemory)eraserInputBundle.getParcelable("client_mask");

        HashMap<Object, Object> processExtraInfo = new HashMap<>();
        // extra is non-null here, because processInputData rejects a null extra; a missing or
        // empty value falls back to the app's package name.
        String callChainInfo = extra.getString("visionengine_call_chain_info");
        processExtraInfo.put("visionengine_call_chain_info",
            TextUtils.isEmpty(callChainInfo) ? appContext.getPackageName() : callChainInfo);
        eraserInputBundle.putSerializable("process_extra_info_key", processExtraInfo);

        // The regions are released only after process returns, since the engine reads them during
        // the call; they are released whatever the outcome.
        Bundle outBundle = super.process(eraserInputBundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryImage);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
        EraserResult eraserResult = new EraserResult();
        // The output Bundle is turned into the returned result by EraserResult; no status is
        // checked here.
        return eraserResult.convertToVisionResult(outBundle);
    }

    /**
     * the method to make genMask work,block until get result
     *
     * @param originImage originImage
     * @param maskImage maskImage
     * @param eraserType eraserType
     * @param extra extra
     * @return the result of genMask
     */
    public VisionResult<EraserResult> genMask(VisionImage originImage, VisionImage maskImage, EraserType eraserType,
        Bundle extra) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Uses the same input rules as erase, including the main-character checks.
        Bundle eraserInputBundle = processInputData(originImage, maskImage, eraserType, extra);
        if (eraserInputBundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            return new VisionResult<>(3001, null);
        }
        // Sets 1 as the function selector.
        eraserInputBundle.putInt("eraser_engine_function", 1);

        SharedMemory sharedMemoryImage =
            (SharedMemory)eraserInputBundle.getParcelable("client_image");
        SharedMemory sharedMemoryMask = (SharedMemory)eraserInputBundle.getParcelable("client_mask");

        HashMap<Object, Object> processExtraInfo = new HashMap<>();
        String callChainInfo = extra.getString("visionengine_call_chain_info");
        processExtraInfo.put("visionengine_call_chain_info",
            TextUtils.isEmpty(callChainInfo) ? appContext.getPackageName() : callChainInfo);
        eraserInputBundle.putSerializable("process_extra_info_key", processExtraInfo);

        // Blocks for at most DETECT_WAIT_TIME, then releases both regions as erase does.
        Bundle outBundle = super.process(eraserInputBundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryImage);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
        EraserResult eraserResult = new EraserResult();
        return eraserResult.convertToVisionResult(outBundle);
    }

    /**
     * the method to repair work,block until get result
     *
     * @param originImage originImage
     * @param maskImage maskImage
     * @param humanMask humanMask
     * @param eraserType eraserType
     * @param extra extra
     * @return the result of repair
     */
    public VisionResult<EraserResult> repair(VisionImage originImage, VisionImage maskImage, byte[] humanMask,
        EraserType eraserType, Bundle extra) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Repair needs a non-empty humanMask and sends the mask as a converted bitmap with its
        // size, unlike erase and genMask.
        Bundle eraserInputBundle = processRepairInputData(originImage, maskImage, humanMask, eraserType, extra);
        if (eraserInputBundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            return new VisionResult<>(3001, null);
        }
        // Sets 2 as the function selector.
        eraserInputBundle.putInt("eraser_engine_function", 2);
        SharedMemory sharedMemoryImage =
            (SharedMemory)eraserInputBundle.getParcelable("client_image");
        // The mask and human mask are stored under different keys from the ones processInputData
        // uses, so all three regions are looked up by the repair key names.
        SharedMemory sharedMemoryMask = (SharedMemory)eraserInputBundle.getParcelable("client_render_mask");
        SharedMemory sharedMemorySegment = (SharedMemory)eraserInputBundle.getParcelable("cloud_human_mask");

        HashMap<Object, Object> processExtraInfo = new HashMap<>();
        String callChainInfo = extra.getString("visionengine_call_chain_info");
        processExtraInfo.put("visionengine_call_chain_info",
            TextUtils.isEmpty(callChainInfo) ? appContext.getPackageName() : callChainInfo);
        eraserInputBundle.putSerializable("process_extra_info_key", processExtraInfo);

        Bundle outBundle = super.process(eraserInputBundle, DETECT_WAIT_TIME);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryImage);
        VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
        // The third region, holding the humanMask bytes, is released here as well.
        VisionSharedMemoryUtil.releaseMemory(sharedMemorySegment);
        EraserResult eraserResult = new EraserResult();
        return eraserResult.convertToVisionResult(outBundle);
    }

    /**
     * cancel
     *
     * @param clientSessionId clientSessionId
     * @return service state
     */
    public int cancel(String clientSessionId) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The id should match the CLIENT_SESSION_ID passed in extra for the work call that is to
        // be stopped.
        VisionLog.debug(TAG, "start cancel,clientSessionId:" + clientSessionId);
        Bundle extra = new Bundle();
        extra.putString(CLIENT_SESSION_ID, clientSessionId);
        return super.cancel(extra);
    }

    /**
     * close
     */
    public void close() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionLog.info(TAG, "close");
        // Sends an empty Bundle to the superclass's close.
        super.close(new Bundle());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Checks run in a fixed order: shared parameters, humanMask, sec type, label rate, session id.
     * Regions are made only after all checks pass, and any failure releases the regions made so
     * far before returning null.
     */
    private Bundle processRepairInputData(VisionImage originImage, VisionImage maskImage, byte[] humanMask,
        EraserType eraserType, Bundle extra) {

        if (!isInputParamsValid(originImage, maskImage, eraserType, extra)) {
            return null;
        }

        // Both a null and an empty array are rejected, so a zero-length region is never requested.
        if (humanMask == null || humanMask.length == 0) {
            return null;
        }

        Object imageSecTypeObject = extra.get(IMAGE_SEC_TYPE);
        if (!(imageSecTypeObject instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processInputData");
            return null;
        }
        int imageSecType = ((Integer)imageSecTypeObject).intValue();
        Object sexLabelRateObject = extra.get(SEX_LABEL_RATE);
        if (!(sexLabelRateObject instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processInputData");
            return null;
        }

        float sexLabelRate = ((Float)sexLabelRateObject).floatValue();
        // getString returns null when the key is missing or holds another type, so this instanceof
        // test rejects both cases; an empty String passes here and is rejected at the emptiness
        // check after the log line.
        Object clientSessionIdObject = extra.getString(CLIENT_SESSION_ID);
        if (!(clientSessionIdObject instanceof String)) {
            VisionLog.error(TAG, "bundle key clientSessionId type is invalid when processInputData");
            return null;
        }

        String clientSessionId = extra.getString(CLIENT_SESSION_ID);

        VisionLog.info(TAG,
            "clientSessionId:" + clientSessionId + ",imageSecType:" + imageSecType + ",sexLabelRate:" + sexLabelRate
                + ",eraserType:" + eraserType + " when processInputData");

        // The logged values above are written even when the session id turns out to be empty.
        if (TextUtils.isEmpty(clientSessionId)) {
            VisionLog.error(TAG, "clientSessionId is empty");
            return null;
        }

        Bundle eraserInputBundle = new Bundle();
        eraserInputBundle.putString(CLIENT_SESSION_ID, clientSessionId);

        // false is passed through to the utility as its last argument; the returned region is
        // already stored in eraserInputBundle under the given key.
        SharedMemory sharedMemoryMask = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(eraserInputBundle,
            maskImage.getBitmap(), "client_render_mask", false);
        if (sharedMemoryMask == null) {
            VisionLog.error(TAG, "sharedMemoryMask is invalid when processInputData");
            return null;
        }

        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(eraserInputBundle,
            originImage.getBitmap(), "client_image", false);
        if (sharedMemoryImage == null) {
            // Only the mask region exists at this point, so it is the only one released.
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processInputData");
            return null;
        }

        // Adding the Bundle's hashCode gives each call's region its own name, while the key inside
        // the Bundle stays "cloud_human_mask".
        String humanMaskName =
            "cloud_human_mask" + eraserInputBundle.hashCode();
        SharedMemory sharedMemorySegment = VisionSharedMemoryUtil.putBytesToBundle(eraserInputBundle, humanMaskName,
            "cloud_human_mask", humanMask);
        if (sharedMemorySegment == null) {
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryImage);
            VisionLog.error(TAG, "sharedMemorySegment is invalid when processInputData");
            return null;
        }

        eraserInputBundle.putInt("eraser_type", eraserType.getIndex());
        // The caller's whole extra Bundle is nested unchanged, so any extra keys reach the engine
        // too.
        eraserInputBundle.putBundle("eraser_extra_bundle", extra);
        eraserInputBundle.putInt("origin_width", originImage.getBitmap().getWidth());
        eraserInputBundle.putInt("origin_height", originImage.getBitmap().getHeight());
        // Repair also sends the mask's own size, because the mask is a bitmap that may differ from
        // the origin image.
        eraserInputBundle.putInt("render_mask_width", maskImage.getBitmap().getWidth());
        eraserInputBundle.putInt("render_mask_height", maskImage.getBitmap().getHeight());
        return eraserInputBundle;
    }

    /**
     * Same checks as the repair builder plus the main-character checks; the mask is sent as the
     * VisionImage's raw byte array rather than a converted bitmap, and only when
     * MAIN_CHARACTER_NUM is not -1.
     */
    private Bundle processInputData(VisionImage originImage, VisionImage maskImage, EraserType eraserType,
        Bundle extra) {

        if (!isInputParamsValid(originImage, maskImage, eraserType, extra)) {
            return null;
        }
        Object mainCharacterNumObject = extra.get(MAIN_CHARACTER_NUM);
        if (!(mainCharacterNumObject instanceof Integer)) {
            VisionLog.error(TAG, "bundle key MAIN_CHARACTER_NUM type is invalid when processInputData");
            return null;
        }
        int mainCharacterNum = ((Integer)mainCharacterNumObject).intValue();
        // Example: a count of 2 with a list of two non-null Bundles passes; a count of 2 with
        // three Bundles, or with one null entry, fails.
        if (mainCharacterNum != -1 && !isMainCharacterBundleListValid(
            extra.getParcelableArrayList(CommandEraserCloud.MAIN_CHARACTER_RECT_LIST), mainCharacterNum)) {
            return null;
        }

        Object imageSecTypeObject = extra.get(IMAGE_SEC_TYPE);
        if (!(imageSecTypeObject instanceof Integer)) {
            VisionLog.error(TAG, "bundle key IMAGE_SEC_TYPE type is invalid when processInputData");
            return null;
        }
        int imageSecType = ((Integer)imageSecTypeObject).intValue();
        Object sexLabelRateObject = extra.get(SEX_LABEL_RATE);
        if (!(sexLabelRateObject instanceof Float)) {
            VisionLog.error(TAG, "bundle key SEX_LABEL_RATE type is invalid when processInputData");
            return null;
        }

        float sexLabelRate = ((Float)sexLabelRateObject).floatValue();
        Object clientSessionIdObject = extra.getString(CLIENT_SESSION_ID);
        if (!(clientSessionIdObject instanceof String)) {
            VisionLog.error(TAG, "bundle key clientSessionId type is invalid when processInputData");
            return null;
        }

        String clientSessionId = extra.getString(CLIENT_SESSION_ID);

        VisionLog.info(TAG,
            "clientSessionId:" + clientSessionId + ",imageSecType:" + imageSecType + ",sexLabelRate:" + sexLabelRate
                + ",eraserType:" + eraserType + " when processInputData");

        if (TextUtils.isEmpty(clientSessionId)) {
            VisionLog.error(TAG, "clientSessionId is empty");
            return null;
        }

        Bundle eraserInputBundle = new Bundle();
        eraserInputBundle.putString(CLIENT_SESSION_ID, clientSessionId);

        SharedMemory sharedMemoryMask = null;
        // With -1 no mask region is made, so sharedMemoryMask stays null and no client_mask key is
        // written.
        if (mainCharacterNum == -1) {
            VisionLog.warn(TAG, "no run pass by recognition,mainCharacterNum is -1");
        } else {
            if (!BitmapUtils.checkImageByteArrayValid(maskImage)) {
                VisionLog.error(TAG, "mask is invalid when processInputData");
                return null;
            }

            sharedMemoryMask = VisionSharedMemoryUtil.putBytesToBundle(eraserInputBundle,
                "client_mask" + eraserInputBundle.hashCode(),
                "client_mask", maskImage.getByteArray());
            if (sharedMemoryMask == null) {
                VisionLog.error(TAG, "sharedMemoryMask is invalid when processInputData");
                return null;
            }
        }

        SharedMemory sharedMemoryImage = VisionSharedMemoryUtil.convertBitmapToBytesAndPutToBundle(eraserInputBundle,
            originImage.getBitmap(), "client_image", false);
        if (sharedMemoryImage == null) {
            // May receive null when no mask region was made.
            VisionSharedMemoryUtil.releaseMemory(sharedMemoryMask);
            VisionLog.error(TAG, "sharedMemoryImage is invalid when processInputData");
            return null;
        }

        eraserInputBundle.putInt("eraser_type", eraserType.getIndex());
        eraserInputBundle.putBundle("eraser_extra_bundle", extra);
        eraserInputBundle.putInt("origin_width", originImage.getBitmap().getWidth());
        eraserInputBundle.putInt("origin_height", originImage.getBitmap().getHeight());
        return eraserInputBundle;
    }

    /**
     * The rects are built only to count the non-null entries and are then dropped. Examples: [b,
     * null] with count 2 gives one rect and returns false; a null list with count 0 returns true;
     * a null list with count 3 returns false; an empty list with count 1 fails the size check.
     */
    private boolean isMainCharacterBundleListValid(ArrayList<Bundle> mainCharacterBundleList, int mainCharacterNum) {
        List<MainCharacterRect> mainCharacterRectList = new ArrayList<>();

        if (mainCharacterBundleList != null && mainCharacterBundleList.size() > 0) {
            mainCharacterBundleList.stream().forEach(rectBundle -> {
                if (rectBundle != null) {
                    MainCharacterRect mainCharacterRect = new MainCharacterRect();
                    mainCharacterRect.fromBundle(rectBundle);
                    mainCharacterRectList.add(mainCharacterRect);
                } else {
                    VisionLog.error(TAG, "rectBundle is empty when isMainCharacterBundleListValid");
                }
            });

            // Every null entry is logged and skipped, so any null entry makes the two sizes
            // differ.
            if (mainCharacterRectList.size() != mainCharacterBundleList.size()) {
                return false;
            }
        }

        if (mainCharacterBundleList == null && mainCharacterNum > 0) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is invalid");
            return false;
        }

        // An empty list skips the loop above but is still compared here, so it passes only with a
        // count of 0.
        if ((mainCharacterBundleList != null) && (mainCharacterNum != mainCharacterBundleList.size())) {
            VisionLog.error(TAG, "mainCharacterBundleList or mainCharacterNum is not equal");
            return false;
        }
        return true;
    }

    private boolean isInputParamsValid(VisionImage originImage, VisionImage maskImage, EraserType eraserType,
        Bundle extra) {
        // A null extra is rejected first, and the callers then rely on extra being non-null when
        // they read the call-chain info.
        if (extra == null) {
            VisionLog.error(TAG, "bundle is invalid when isInputParamsValid");
            return false;
        }

        if (eraserType == null) {
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }

        if (!isInputImageValid(originImage)) {
            if ((eraserType == EraserType.PASSER_BY_YOYO) || (eraserType == EraserType.PASSER_BY_GALLERY)) {
                return true;
            }
            VisionLog.error(TAG, "eraserType is invalid when isInputParamsValid");
            return false;
        }

        VisionLog.error(TAG, "image is invalid when isInputParamsValid");
        return false;
    }

    // Returns true when the image is missing or its bitmap is not ARGB_8888.
    private boolean isInputImageValid(VisionImage visionImage) {
        boolean zeroImage = false;
        Bitmap bitmapImage = null;

        if (!BitmapUtils.checkImageValid(visionImage)) {
            zeroImage = true;
        } else {
            bitmapImage = visionImage.getBitmap();
        }

        // When the check fails, bitmapImage stays null, but zeroImage short-circuits the OR, so
        // isImageFormatValid never gets that null.
        return zeroImage || !isImageFormatValid(bitmapImage);
    }

    /**
     * Returns true only for a bitmap that passes BitmapUtils' check and is ARGB_8888; for example,
     * an RGB_565 bitmap returns false and is logged at info level.
     */
    private boolean isImageFormatValid(Bitmap bitmapImage) {
        boolean isValid = false;

        if (!BitmapUtils.checkImageValid(bitmapImage)) {
            VisionLog.error(TAG, "bitmap is invalid when check bitmap format");
            return false;
        }
        isValid = bitmapImage.getConfig() == Bitmap.Config.ARGB_8888;
        if (!isValid) {
            VisionLog.info(TAG, "bitmap format is invalid when check bitmap format");
        }
        return isValid;
    }
}
