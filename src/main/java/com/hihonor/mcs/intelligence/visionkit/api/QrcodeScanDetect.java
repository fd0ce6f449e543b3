/*
 * Wraps the code scan engine as a VisionBinderClient, following the same getClient, open and close
 * pattern. detectQrcodeInfo accepts only a non-empty NV21 byte array with metadata of at most 4200
 * wide and 15210 high. The bytes go into the request through shared memory, with function code 33
 * and mode 1, and process waits up to 10000 ms. Entries in the reply's "scanCodeInfoBundleList"
 * become ScanCodeInfo objects, and only those whose validate result is 300 are kept. The engine's
 * result code is returned with them unchanged.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.QrcodeScanResults;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.ScanCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.SharedMemoryUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * QrcodeScanDetect
 */

public class QrcodeScanDetect extends VisionBinderClient {

    private static final String ENGINE_NAME = "code_scan_engine";

    /**
     * Tag
     */
    private static final String TAG = "QrcodeScanDetect";

    /**
     * 输入图像最大宽高
     */
    private final int QRCODE_DETECT_IMG_MAXW = 4200;
    /**
     * Together with QRCODE_DETECT_IMG_MAXW, this limit is inclusive: checkImageValid accepts a
     * width of exactly 4200 and a height of exactly 15210.
     */
    private final int QRCODE_DETECT_IMG_MAXH = 15210;

    private final int PREPARE_WAIT_TIME = 5000;
    /**
     * Detection waits 10000 ms, twice the connection wait, which suits large images of up to 4200
     * by 15210.
     */
    private final int DETECT_WAIT_TIME = 10000;

    /**
     * 连接plugin保持多长时间
     */
    private static final int MAX_KEEP_ALIVE_TIME = 60;

    private QrcodeScanDetect(Context context, int keepAliveTime, Map<Object, Object> kwargs) {
        super(context, ENGINE_NAME, keepAliveTime, kwargs);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, ""));
        VisionLog.debug(TAG, "init CodeScanDetect");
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
        String message;
        // Only NV21 byte input is accepted; a VisionImage with just a bitmap is rejected here,
        // unlike in PreloadCodeDetector.
        if (inputImage == null || inputImage.getByteArray() == null || inputImage.getByteArray().length == 0) {
            message = "Input image or byteArray or metadata is null";
        } else {
            VisionImageMetadata metadata = inputImage.getMetadata();
            if (metadata == null
                    || metadata.getWidth() == 0
                    || metadata.getHeight() == 0) {
                message = "Input image metadata is null";
            } else {
                int w = metadata.getWidth();
                int h = metadata.getHeight();
                // Oversized images return false without a log entry. For example, 4200x15210
                // passes, while 4201x100 fails.
                return w <= QRCODE_DETECT_IMG_MAXW && h <= QRCODE_DETECT_IMG_MAXH;
            }
        }
        VisionLog.error(TAG, message);
        return false;
    }

    /**
     * 查询QrcodeScanDetect的能力
     *
     * @param context 当前上下文
     * @return 获取QrcodeScanDetect能力Available
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * 创建QrcodeScanDetect
     *
     * @param context        context
     * @param keepAliveSec   keepAliveSec
     * @param businessName   businessName
     * @param kwargs         kwargs
     * @return getClient
     */
    public static QrcodeScanDetect getClient(Context context, int keepAliveSec, String businessName,
                                             Map<Object, Object> kwargs) {
        // Clamps the keep-alive to 60 seconds and writes "businessName" into the caller's map
        // before building the client.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        int liveTime = keepAliveSec;
        if (keepAliveSec > MAX_KEEP_ALIVE_TIME) {
            liveTime = MAX_KEEP_ALIVE_TIME;
        }
        kwargs.put("businessName", businessName);
        return new QrcodeScanDetect(context, liveTime, kwargs);
    }

    /**
     * 1.打开QrcodeScanService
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
     * 识别二维码信息
     *
     * @param inputImage 输入的图像信息
     * @return 二维码信息列表
     */
    public VisionResult<QrcodeScanResults> detectQrcodeInfo(VisionImage inputImage) {
        VisionLog.info(TAG, "runMode qrcodeScanDtect PluginService");

        QrcodeScanResults results = new QrcodeScanResults();
        if (!checkImageValid(inputImage)) {
            // Code 200 with empty results signals invalid input; no request reaches the engine.
            return new VisionResult<>(200, results);
        }

        Bundle qrscanBundle = getQrscanBundle(inputImage);
        Bundle resultBundle = super.process(qrscanBundle, DETECT_WAIT_TIME);

        // The code is taken from the reply as is, and the list below is parsed whatever its value.
        int rtnCode = resultBundle.getInt("resultCode");
        VisionLog.info(TAG, "detectQrcodeInfo  ~~~ resultCode=" + rtnCode);

        ArrayList<Parcelable> blocksParcelableBundle = resultBundle.getParcelableArrayList("scanCodeInfoBundleList");
        if (blocksParcelableBundle != null) {
            ArrayList<ScanCodeInfo> infoList = new ArrayList<>();
            for (Parcelable info : blocksParcelableBundle) {
                Bundle infoBundle = null;
                // Entries that are not Bundles reach ScanCodeInfo.fromBundle as null.
                if (info instanceof Bundle) {
                    infoBundle = (Bundle) info;
                }
                ScanCodeInfo codeInfo = ScanCodeInfo.fromBundle(infoBundle);
                if (codeInfo == null) {
                    VisionLog.info(TAG, "scanCodeInfo == null");
                    continue;
                }
                // If fromBundle left the bitmap data unset, this falls back to reading the raw
                // "bitMapData" bytes from the entry Bundle itself.
                if (codeInfo.getBitMapData() == null) {
                    byte[] bytesInfo = infoBundle.getByteArray("bitMapData");
                    if (bytesInfo != null) {
                        VisionLog.info(TAG, "scanCodeInfo.setBitMapData(bytesTmp)");
                        codeInfo.setBitMapData(bytesInfo);
                    } else {
                        VisionLog.info(TAG, "bytesTmp == null");
                    }
                } else {
                    VisionLog.info(TAG, "scanCodeInfo.getBitMapData() != null");
                }
                // Only entries with validate result 300 are kept; the rest are dropped without
                // logging.
                if (codeInfo.getValidateResult() == 300) {
                    infoList.add(codeInfo);
                }
            }
            // Set even when every entry was filtered out, so callers get an empty list rather than
            // none.
            results.setScanCodeInfoArrayList(infoList);
        } else {
            VisionLog.info(TAG, "detectQrcodeInfo onResult blocks=null");
        }

        VisionResult<QrcodeScanResults> retResults = new VisionResult<>(rtnCode, results);
        return retResults;
    }

    /**
     * Uses function code 33 and mode 1, and passes the NV21 bytes through SharedMemoryUtil's
     * shared-memory-key variant. The metadata reads are safe because checkImageValid has already
     * rejected a missing or zero-sized metadata.
     */
    private Bundle getQrscanBundle(VisionImage inputImage) {
        Bundle qrscanBundle = new Bundle();
        qrscanBundle.putInt("key_qrcode_scan_func", 33);
        qrscanBundle.putInt("qrcodeScanDetectMode", 1);

        SharedMemoryUtil.putBytesToBundleWithShareMemoryKey(qrscanBundle, "qrcodeScanDetectByteArrayNv21", inputImage.getByteArray());
        qrscanBundle.putInt("qrcodeScanDetectByteArrayWidth", inputImage.getMetadata().getWidth());
        qrscanBundle.putInt("qrcodeScanDetectByteArrayHeight", inputImage.getMetadata().getHeight());
        VisionLog.info(TAG, "target bitmap is " + inputImage.getMetadata().getWidth() + " * " + inputImage.getMetadata().getHeight());
        return qrscanBundle;
    }

    /**
     * 关闭与QrcodeScanDetect服务的连接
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
