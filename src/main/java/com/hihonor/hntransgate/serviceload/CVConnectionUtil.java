/*
 * Connects to the vision kit's InfoExtractor and ImageLabelDetector clients and uses the extractor
 * to pull text information from a screenshot bitmap. connectInfoExtractor() and connectionCV() are
 * meant to run on different threads sharing one CountDownLatch: the first opens the client and
 * counts the latch down, the second waits up to 3000 ms on it and extracts only if the open
 * succeeded. Connection state and timings live in static fields, so they reflect the most recent
 * connect across all instances.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.mcs.intelligence.visionkit.api.ImageLabelDetector;
import com.hihonor.mcs.intelligence.visionkit.api.InfoExtractor;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * cv connection util
 */
public class CVConnectionUtil {
    private static final String TAG = "CVConnectionUtil";

    private static final String KEY_INFO_EXTRACT_FEATURE = "info_extract_feature";

    private static final String CALL_CHAIN_INFO_VALUE = "com.hihonor.hnmagicportal$hntransgate";

    /**
     * Return code of InfoExtractor.open(); -1 until a connect finishes, and only 0 lets
     * connectionCV extract.
     */
    public static int mCvConnectResultState;

    /**
     * Start time of the latest connect in epoch milliseconds; mCvDiffTime is measured from it, so
     * it spans connect, wait and extraction together.
     */
    public static long mConnectToCvTime;

    public static long mCvDiffTime;

    private InfoExtractor mInfoExtractor;

    /**
     * Availability of the extract feature; stays null if getAvailability throws, which also blocks
     * extraction.
     */
    private FeatureAbility mIsSupport = null;

    private ImageLabelDetector mImageLabelDetector;

    static {
        mCvConnectResultState = -1;
        mConnectToCvTime = -1;
        mCvDiffTime = -1;
    }

    /**
     * connect infoExtractor
     *
     * @param context context
     * @param connectLatch connectLatch
     */
    public void connectInfoExtractor(Context context, CountDownLatch connectLatch) {
        // The latch is counted down once open() returns or a call above throws, so connectionCV
        // does not wait the full 3000 ms.
        mConnectToCvTime = System.currentTimeMillis();
        Log.i(TAG, "connect CV begin");
        try {
            mIsSupport = (FeatureAbility) InfoExtractor.getAvailability(context).get(KEY_INFO_EXTRACT_FEATURE);
            HashMap<Object, Object> map = new HashMap<>();
            map.put("isAuthorization", CommonUtils.isCVCloud());
            mInfoExtractor = InfoExtractor.getClient(context, 2000, "hntransgate",
                Arrays.asList(KEY_INFO_EXTRACT_FEATURE), map);
            // open() returns its code synchronously, so connectionCV keeps waiting on the latch
            // until this line completes or throws.
            mCvConnectResultState = mInfoExtractor.open();
            Log.i(TAG, "connect CV success, The code is " + mCvConnectResultState + ", cost time is = "
                    + (System.currentTimeMillis() - mConnectToCvTime));
        } finally {
            if (connectLatch != null) {
                connectLatch.countDown();
            }
        }
    }

    /**
     * 提取截图中的信息
     *
     * @param screenshotBitmap 截图
     * @param connectLatch connectLatch
     * @return 截图的信息
     */
    public ExtractInfo connectionCV(Bitmap screenshotBitmap, CountDownLatch connectLatch) {
        if (screenshotBitmap == null) {
            Log.i(TAG, "screenshotBitmap is null");
            return null;
        }
        try {
            // On timeout the method carries on instead of returning, so extraction still happens
            // if the open finished just after the wait with code 0; a null latch throws
            // NullPointerException, caught the same way.
            boolean await = connectLatch.await(3000, TimeUnit.MILLISECONDS);
            if (!await) {
                Log.w(TAG, "InfoExtractor open timeout! more than 3000ms!");
            }
        } catch (InterruptedException | NullPointerException e) {
            Log.e(TAG, "InfoExtractor open Exception.");
        }
        // Extraction needs a client, a successful open (code 0) and SUPPORT for the feature;
        // otherwise null is returned.
        if (mCvConnectResultState != 0 || mIsSupport != FeatureAbility.SUPPORT || mInfoExtractor == null) {
            Log.i(TAG, "screenshotBitmap is null, or FeatureAbility not support");
            return null;
        }
        Log.i(TAG, "connect CV VisionResult begin.");
        Bundle param = new Bundle();
        param.putInt("text_config_language", 2);
        param.putInt("text_config_TextShape", 1);
        param.putInt("text_config_detect_mode", 0);
        param.putString("visionengine_call_chain_info", CALL_CHAIN_INFO_VALUE);
        VisionImage visionImage = VisionImage.fromBitmap(screenshotBitmap);
        VisionResult<ExtractInfo> result = mInfoExtractor.extract(visionImage, param);
        Log.i(TAG, "connect CV success, The result is got!, cost time is = "
                + (System.currentTimeMillis() - mConnectToCvTime));
        // For example, a connect started at 1000 ms with extraction ending at 1800 ms records 800,
        // including any gap before this method was called.
        mCvDiffTime = System.currentTimeMillis() - mConnectToCvTime;
        return result.getResult();
    }

    public ImageLabelDetector getImageLabelDetector() {
        return mImageLabelDetector;
    }

    public InfoExtractor getInfoExtractor() {
        return mInfoExtractor;
    }

    /**
     * 链接识别链
     *
     * @param context context
     */
    public void linkCVClient(Context context) {
        // The detector is created and opened on a background task, so getImageLabelDetector
        // returns null until that task has run.
        MultiTaskUtils.executeTask(() -> {
            Log.i(TAG, "linkCVClient imageLabelDetector open!");
            mImageLabelDetector = ImageLabelDetector.getClient(context, 2000, "hntransgate", new HashMap<>());
            if (mImageLabelDetector != null) {
                mImageLabelDetector.open();
            }
        });
    }
}
