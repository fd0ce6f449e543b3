/*
 * Wraps the posture engine as a VisionBinderClient. getClient builds an instance with a capped
 * keep-alive, open connects with a 5000 ms wait, and close sends an empty Bundle to end the
 * connection. Each query builds a Bundle whose "chip_algorithm_detect_func" value picks the
 * operation: 0 for the version, 1 for detection and 3 for the reset check. The Bundle goes through
 * the inherited process call, and the reply is read via "resultCode", where a null reply becomes
 * -1 and a nonzero code is returned with no payload. Detection replies carry a six-byte array that
 * is reduced to a one-element list of PostureResult, and every public method except the static
 * getAvailability throws IllegalThreadStateException on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.posture.PostureResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Thin client over the posture engine: each public method builds a request Bundle and relies on
 * the inherited open, process and close calls for the actual binder exchange.
 */
public class PostureDetector extends VisionBinderClient {
    /**
     * Tag
     */
    private static final String TAG = "PostureDetector";

    /**
     * One engine name is used for the availability lookup, the superclass connection and the
     * ResourceInfo placed in baseBundle, so all three must stay in step.
     */
    private static final String ENGINE_NAME = "posture_engine";

    /**
     * 连接plugin保持多长时间
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /**
     * 连接超时时间
     */
    private static final int PREPARE_WAIT_TIME = 5000;

    /**
     * 姿态矫正预期返回标志位
     */
    private static final int RESULT_VALID = 1;
    /**
     * 姿态点头识别结果
     */
    private static final int BOW_HEAD = 0;

    /**
     * 姿态卧躺识别结果
     */
    private static final int LIE_DOWN = 1;

    /**
     * 姿态歪头识别结果
     */
    private static final int TILT_HEAD = 2;

    /**
     * 姿态滑面识别结果
     */
    private static final int SLIDE_FACE = 3;

    /**
     * 姿态斜肩识别结果
     */
    private static final int SLOP_SHOULDER = 4;

    /**
     * 姿态检测识别结果
     */
    private static final int JUDGE_INDEX = 5;

    /**
     * 姿态检测超时时间
     */
    private static final int DETECT_WAIT_TIME = 5000;

    /**
     * 姿态检测返回无人
     */
    private static final int DETECT_NO_HUMAN = 2;

    /**
     * 姿态检测返回成功
     */
    private static final int DETECT_SUCCESS = 1;

    /**
     * 姿态检测结果数组长度
     */
    private static final int OUT_LEN = 6;

    /**
     * Private so that instances come only from getClient, which has already clamped the keep-alive
     * time and put the business name into kwargs.
     */
    private PostureDetector(Context context, int keepAliveTime, Map<Object, Object> kwargs) {
        super(context, ENGINE_NAME, keepAliveTime, kwargs);
        // Stores a ResourceInfo naming this engine, with an empty second argument, in the
        // inherited baseBundle.
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 获取PostureDetect的能力
     *
     * @param context 当前上下文
     * @return 获取PostureDetect能力
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * create PostureDetector
     *
     * @param context      Context
     * @param keepAliveSec keepAliveSec
     * @param businessName context business
     * @param kwargs       kwargs
     * @return PostureDetector
     */
    public static PostureDetector getClient(final Context context, final int keepAliveSec,
                                            final String businessName, Map<Object, Object> kwargs) {
        // Fails fast on the main thread, because the connection and the calls that follow block
        // for up to several seconds.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int liveTime = keepAliveSec;
        // Clamps the keep-alive to MAX_KEEP_ALIVE_TIME, so a request of 300 becomes 60. Any value
        // of 60 or less, including zero or a negative one, is passed on unchanged.
        if (keepAliveSec > MAX_KEEP_ALIVE_TIME) {
            liveTime = MAX_KEEP_ALIVE_TIME;
        }
        // Writes into the caller's own map, so the caller sees the added "businessName" entry
        // afterwards; a null map throws NullPointerException here.
        kwargs.put("businessName", businessName);
        return new PostureDetector(context, liveTime, kwargs);
    }

    /**
     * 1.打开PostureDetectService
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
     * 获取Posture plugin的版本号
     *
     * @return 版本号结果
     */
    public VisionResult<String> getVersion() {
        VisionLog.info(TAG, "start getNativeVersion");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle versionBundle = new Bundle();
        // Function code 0 asks the engine for its version instead of running a detection.
        versionBundle.putInt("chip_algorithm_detect_func", 0);

        // The version query waits PREPARE_WAIT_TIME rather than DETECT_WAIT_TIME; both are 5000
        // ms.
        Bundle resultBundle = super.process(versionBundle, PREPARE_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "plugin version onResult callback bundle is null.");
            // A code of -1 marks "no reply bundle", keeping it apart from the engine's own error
            // codes.
            return new VisionResult<>(-1, null);
        }

        // Bundle.getInt returns 0 for a missing key, so a reply without "resultCode" takes the
        // success path.
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "get posture version fail, error:" + resultCode);
            return new VisionResult<>(resultCode, null);
        }
        // Can be null if the reply lacks the key; it is returned as is with code 0.
        String result = resultBundle.getString("posture_get_version");
        VisionLog.debug(TAG, "version:" + result);
        return new VisionResult<>(resultCode, result);
    }

    /**
     * 发送复位查询请求并解析结果，结果为0表示已复位
     *
     * @param bundle bundle
     */

    private VisionResult<Boolean> getPostureResetRes(Bundle bundle) {

        // Shared by both isPostureReset overloads; they differ only in whether the request carries
        // an angle.
        Bundle resultBundle = super.process(bundle, PREPARE_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "plugin version onResult callback bundle is null.");
            return new VisionResult<Boolean>(-1, null);
        }

        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "get isPostureReset Result fail, error:" + resultCode);
            return new VisionResult<Boolean>(resultCode, null);
        }
        // The engine reports 0 for "reset"; every other value maps to false.
        int res = resultBundle.getInt("posture_detect_result");
        boolean result = false;
        if (res == 0) {
            result = true;
        } else {
            result = false;
        }
        return new VisionResult<Boolean>(resultCode, result);
    }

    /**
     * 查询姿态是否已复位
     *
     * @return 是否已复位
     */

    public VisionResult<Boolean> isPostureReset() {
        VisionLog.info(TAG, "start get isPostureReset have angle");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle isPostureResetPosture = new Bundle();
        // Function code 3 selects the reset check; without an angle the engine receives only this
        // key.
        isPostureResetPosture.putInt("chip_algorithm_detect_func", 3);
        return getPostureResetRes(isPostureResetPosture);
    }

    /**
     * 带手机角度信息查询姿态是否已复位
     *
     * @param angle 手机角度结果
     * @return 是否已复位
     */
    public VisionResult<Boolean> isPostureReset(int angle) {
        VisionLog.info(TAG, "start get isPostureReset have angle");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle isPostureResetPosture = new Bundle();
        isPostureResetPosture.putInt("chip_algorithm_detect_func", 3);
        // Uses the same angle key as the angle variant of postureDetect.
        isPostureResetPosture.putInt("posture_detection_bytes_angle", angle);

        return getPostureResetRes(isPostureResetPosture);
    }

    /**
     * 解析姿态检测结果
     *
     * @param value 检测结果数组
     * @return Result    识别结果
     */
    private ArrayList<PostureResult> getPostDetectResult(byte[] value) {
        // Reads byte 5 as the overall status: 2 means no person was found, 1 means success and
        // anything else is an error. On success, the flags are tested in the order index 1 (lie
        // down), 0 (bow head), 2, 3, 4, and the first one equal to 1 wins. For example,
        // {1,0,0,0,0,1} gives BOW_HEAD, while {1,1,0,0,0,1} gives LIE_DOWN even though the
        // bow-head flag is also set.
        PostureResult result = null;
        // A null array or a length other than OUT_LEN (6) gives ERROR before any index is read, so
        // the index accesses below cannot go out of range.
        if (value == null || value.length != OUT_LEN) {
            VisionLog.error(TAG, "posture detect unexpected err.");
            result = PostureResult.ERROR;
        } else if (value[JUDGE_INDEX] == DETECT_NO_HUMAN) {
            result = PostureResult.NO_HUMAN;
        } else if (value[JUDGE_INDEX] == DETECT_SUCCESS) {
            if (value[LIE_DOWN] == RESULT_VALID) {
                result = PostureResult.LIE_DOWN;
            } else if (value[BOW_HEAD] == RESULT_VALID) {
                result = PostureResult.BOW_HEAD;
            } else if (value[TILT_HEAD] == RESULT_VALID) {
                result = PostureResult.TILT_HEAD;
            } else if (value[SLIDE_FACE] == RESULT_VALID) {
                result = PostureResult.SLIDE_FACE;
            } else if (value[SLOP_SHOULDER] == RESULT_VALID) {
                result = PostureResult.SLOP_SHOULDER;
            } else {
                result = PostureResult.NORMAL;
            }
        } else {
            VisionLog.error(TAG, "posture detect fail.");
            result = PostureResult.ERROR;
        }
        // The list always holds exactly one entry, even for ERROR and NO_HUMAN.
        ArrayList<PostureResult> postureRes = new ArrayList<PostureResult>();
        postureRes.add(result);
        return postureRes;
    }

    /**
     * 手机没有角度信息
     *
     * @param imageNV21Bytes NV21图像数据
     * @param width          NV21 width
     * @param height         NV21 height
     * @param rotation       NV21 rotation
     * @return VisionResult 姿态结果信息
     */
    public VisionResult<ArrayList<PostureResult>> postureDetect(final byte[] imageNV21Bytes,
                                                                final int width, final int height, int rotation) {
        VisionLog.info(TAG, "start postureDetect no angle of device placement");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // The image, size and rotation are packed with function code 1 and no angle key.
        Bundle infoBundle = buildDetectBundle(imageNV21Bytes, width, height, rotation);
        return getPostureDetectResult(infoBundle);
    }

    private VisionResult<ArrayList<PostureResult>> getPostureDetectResult(Bundle infoBundle) {
        // Shared by both postureDetect overloads, with DETECT_WAIT_TIME (5000 ms) as the wait.
        Bundle resultBundle = super.process(infoBundle, DETECT_WAIT_TIME);
        if (resultBundle == null) {
            VisionLog.error(TAG, "resultBundle is null.");
            return new VisionResult<ArrayList<PostureResult>>(-1, null);
        }
        int resultCode = resultBundle.getInt("resultCode");
        if (resultCode != 0) {
            VisionLog.error(TAG, "resultCode is " + resultCode);
            return new VisionResult<ArrayList<PostureResult>>(resultCode, null);
        }
        // May be null if the key is absent; getPostDetectResult turns that into ERROR rather than
        // throwing.
        byte[] value = resultBundle.getByteArray("posture_detect_result");
        ArrayList<PostureResult> result = getPostDetectResult(value);
        return new VisionResult<ArrayList<PostureResult>>(resultCode, result);
    }

    /**
     * Builds a detection request with function code 1. A non-empty NV21 array is attached through
     * SharedMemoryUtil; an empty one is only logged, yet the width, height and rotation are still
     * sent. A null array throws NullPointerException at the length check.
     */
    private Bundle buildDetectBundle(final byte[] imageNV21Bytes,
                                     final int width, final int height, int rotation) {
        Bundle postureBundle = new Bundle();
        postureBundle.putInt("chip_algorithm_detect_func", 1);
        if (imageNV21Bytes.length > 0) {
            SharedMemoryUtil.putBytesToBundle(postureBundle, "posture_detection_bytes_yuv", imageNV21Bytes);
        } else {
            VisionLog.warn(TAG, "image byte array size is < 0");
        }
        postureBundle.putInt("posture_detection_bytes_height", height);
        postureBundle.putInt("posture_detection_bytes_width", width);
        postureBundle.putInt("posture_detection_bytes_rotation", rotation);
        return postureBundle;
    }

    /**
     * Reuses the base builder and adds only the angle, so the angle and no-angle requests differ
     * by that one key.
     */
    private Bundle buildDetectBundle(final byte[] imageNV21Bytes,
                                     final int width, final int height, int rotation, int angle) {
        Bundle postureBundle = buildDetectBundle(imageNV21Bytes, width, height, rotation);
        postureBundle.putInt("posture_detection_bytes_angle", angle);
        return postureBundle;
    }

    /**
     * 手机有角度信息
     *
     * @param imageNV21Bytes NV21图像数据
     * @param width          NV21 width
     * @param height         NV21 height
     * @param rotation       NV21 rotation
     * @param angle          plus angle
     * @return VisionResult 姿态结果信息
     */
    public VisionResult<ArrayList<PostureResult>> postureDetect(final byte[] imageNV21Bytes,
                                                                final int width, final int height, int rotation, int angle) {
        VisionLog.info(TAG, "start postureDetect have angle of device placement");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle infoBundle = buildDetectBundle(imageNV21Bytes, width, height, rotation, angle);

        return getPostureDetectResult(infoBundle);
    }

    /**
     * 关闭与PostureDetectService的连接
     */
    public void close() {
        // Unlike the other methods, this logs a warning first and then throws with no message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        Bundle closeBundle = new Bundle();
        // The empty Bundle carries no options; the inherited close performs the disconnect.
        super.close(closeBundle);
    }
}
