/*
 * Exposes an image styling engine: static availability and version lookups, a factory, open,
 * cancel and close, and two requests passed through the base process call. Each request names its
 * function under image_style_detect_func: either image_style_process with a style id, bitmap and
 * extra map, or image_style_query_list alone. The reply bundle goes to a result class's
 * convertToVisionResult. getClient and all public instance methods throw on the main thread.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleCollection;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleParamter;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  图像风格化服务
 *
 */

public class ImageStyler extends VisionBinderClient  {
    private static final String TAG = "ImageStyler";

    /**
     * The engine name is shared by the availability and version lookups, the base client and the
     * resource info.
     */
    private static final String ENGINE_NAME = "image_style_engine";

    /** 文件大小上限, 单位: byte */
    private static final int FILE_LIMIT_SIZE = 5 * 1024 * 1024;

    /** 单次检测最大保持时长, 单位: s */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    /** 等待后台拉起Engine时间, 单位: ms */
    private static final int DEFAULT_WAIT_TIME = 10000;

    /** engine处理超时时间 */
    private static final int PROCESS_WAIT_TIME = 60000;

    /**
     * 加载引擎
     * @param context app上下文
     * @param enginePreserveTime 引擎保持时间
     * @param bussinessName 业务名称
     * @param packageName 包名
     * @return 句柄
     */
    public static ImageStyler getClient(Context context, int enginePreserveTime, String bussinessName,
        Map<Object, Object> packageName) {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Keep-alive times above 60 s are capped, e.g. 120 becomes 60.
        int preserveTime = enginePreserveTime;
        if (preserveTime > MAX_KEEP_ALIVE_TIME) {
            preserveTime = MAX_KEEP_ALIVE_TIME;
        }

        // The flag becomes true only when the map holds a Boolean true under isAuthorization; a
        // missing key, a null value or another type, such as the string "true", leaves it false.
        Object isAuth = false;
        boolean isAuthorization = false;
        if (packageName != null && packageName.containsKey("isAuthorization")) {
            isAuth = packageName.getOrDefault("isAuthorization", false);
            if (isAuth instanceof Boolean) {
                isAuthorization = (boolean) isAuth;
            }
        }

        // Both entries are written into the caller's map, or into a new map when none is given,
        // which is then passed on to the base client.
        if (packageName == null) {
            packageName = new HashMap<>();
        }
        packageName.put("businessName", bussinessName);
        // The checked Boolean overwrites whatever the caller stored under isAuthorization, so the
        // base client always receives a Boolean.
        packageName.put("isAuthorization", isAuthorization);

        return new ImageStyler(context, preserveTime, packageName);
    }

    private ImageStyler(Context context, int enginePreserveTime, Map<Object, Object> packageName) {
        super(context, ENGINE_NAME, enginePreserveTime, packageName);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
    }


    /**
     * 获取tag
     * @return tag字符串
     */
    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 获取 ImageStyler 子服务接口状态
     * @param context app上下文
     * @return 接口状态
     */
    public static FeatureAbility getAvailability(Context context) {
        // The engine is queried on every call; nothing is cached.
        FeatureAbility engineAbility = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + engineAbility);

        return engineAbility;

    }

    /**
     * 获取算法能力版本
     *
     * @param mContext app上下文
     * @return 引擎版本信息
     */
    public static String getEngineVersion(Context mContext) {
        String version = EngineInfoUtil.getPluginEngineVersionInfo(mContext, ENGINE_NAME);
        VisionLog.info(TAG, "get engine version: " +  version);

        return version;
    }

    /**
     * 检查引擎
     *
     * @return 成功整型被返回
     */
    public int open() {
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Waits up to DEFAULT_WAIT_TIME, 10000 ms, for the engine to come up.
        return super.open(new Bundle(), DEFAULT_WAIT_TIME);
    }

    public int cancel() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        return super.cancel(new Bundle());
    }

    public void close() {
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        VisionLog.info(TAG, "close");
        super.close(new Bundle());
    }

    /**
     * 人像美化与风格化等处理的能力
     *
     * @param visionImage 用户输入：Bitmap图像
     * @param param 用户输入：人像美化与风格化参数，如选择滤镜
     * @return 处理后的RGBA图像
     */
    public VisionResult<ImageStyleResult> process(
        VisionImage visionImage, ImageStyleParamter param) {
        // Passes no extra info, so the call chain falls back to the app's package name.
        return process(visionImage, param, null);
    }

    /**
     * 人像美化与风格化等处理的能力
     *
     * @param visionImage 用户输入：Bitmap图像
     * @param param 用户输入：人像美化与风格化参数，如选择滤镜
     * @param extraInfo 额外信息，key-value，外部服务需要添加的一些扩展信息
     * @return 处理后的RGBA图像
     */
    public VisionResult<ImageStyleResult> process(
        VisionImage visionImage, ImageStyleParamter param, Map<Object, Object> extraInfo) {
        VisionLog.info(TAG, "process entry...");

        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // An invalid image or empty style id returns 200 without contacting the engine; param and
        // its style id must be non-null, since getStyleid().isEmpty() is called directly.
        if (!BitmapUtils.checkImageValid(visionImage) || param.getStyleid().isEmpty()) {
            return new VisionResult<>(200, null);
        }

        // Bundle打包过程
        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_style_detect_func", "image_style_process");
        inputBundle.putString("image_style_id", param.getStyleid());
        inputBundle.putParcelable("input_image_key", visionImage.getBitmap());

        // Caller entries are copied into a new HashMap, so adding the call-chain default never
        // alters extraInfo, and the HashMap can be stored as a Serializable.
        Map<Object, Object> extra =  new HashMap<>();
        if (extraInfo != null && !extraInfo.isEmpty()) {
            extra.putAll(extraInfo);
        }

        // Any value under this key must be a String because of the cast; a missing or empty one is
        // replaced by the package name of appContext.
        CharSequence callChain =
            (String) extra.getOrDefault("visionengine_call_chain_info", "");
        if (TextUtils.isEmpty(callChain)) {
            // 未指定调用链时使用服务包名
            extra.put("visionengine_call_chain_info", appContext.getPackageName());
        }
        inputBundle.putSerializable("process_extra_info_key", (HashMap)extra);

        // Styling gets the longest wait here, PROCESS_WAIT_TIME of 60000 ms, and the reply bundle,
        // null or not, goes straight to the converter.
        Bundle resultBundle = super.process(inputBundle, PROCESS_WAIT_TIME);
        return new ImageStyleResult().convertToVisionResult(resultBundle);
    }

    /**
     * 查询可支持风格列表
     * @return 风格列表查询结果
     */
    public VisionResult<ImageStyleCollection> queryStyleList() {
        VisionLog.info(TAG, "queryStyleList entry...");
        if (VisionBinderClient.isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_style_detect_func", "image_style_query_list");
        // The style list query reuses the 10000 ms wait that open uses.
        Bundle resultBundle = super.process(inputBundle, DEFAULT_WAIT_TIME);
        return new ImageStyleCollection().convertToVisionResult(resultBundle);
    }
}
