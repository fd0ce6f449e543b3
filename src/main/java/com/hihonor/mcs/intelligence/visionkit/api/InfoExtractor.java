/*
 * Wraps a text detector, an image label detector and a preload code detector behind one client,
 * chosen by feature name. The client opens those detectors, then serves layout extraction and
 * label detection, and finally closes them. Each public instance method must run off the main
 * thread and holds the write lock of rwl, so open, extract, labelDetect and close on one instance
 * run one at a time. Detector work goes to a cached thread pool through submit, and the caller
 * waits on a CountDownLatch with a fixed timeout, reading results that the tasks write into
 * one-element arrays. Label detection merges the label list with decoded preload codes, and
 * timings and result codes gather in the shared maps of infoExtractReportContext until a report
 * sends them.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ImageInfoForExtract;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractConstants;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractReport;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.InfoExtractReportContext;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.Type;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;
import com.hihonor.mcs.intelligence.visionkit.data.text.ImageInfo;
import com.hihonor.mcs.intelligence.visionkit.data.text.LayoutEnhance;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXContext;
import com.hihonor.mcs.intelligence.visionkit.dfx.DFXLog;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The InfoExtractor class combines two functions, label detection and document layout enhancement, into one
 * class.
 */
@SuppressLint("RestrictedApi")
public class InfoExtractor {
    /**
     * the label content confidence, default value is 1.0
     */
    private static final float DEFAULT_CONFIDENCE_VALUE = 1.0f;

    /**
     * max time to wait the label detect open task, in millisecond.
     */
    private static final int MAX_AWAIT_OPEN_IN_MILLI_SECOND = 2000;

    /**
     * max time to wait the text detector open task, in millisecond.
     */
    private static final int MAX_AWAIT_OPEN_IN_MILLI_SECOND_FOR_EXTRACT = 3000;

    /**
     * max time to wait InfoExtractor extract in the scene of infoExtract method.
     */
    private static final int MAX_AWAIT_EXTRACTOR_IN_MILLI_SECOND = 10000;

    /**
     * max time to wait the label detect task, in millisecond.
     */
    private static final int MAX_AWAIT_INTERVAL_IN_MILLI_SECOND = 1000;

    /**
     * wait timed out result code.
     */
    private static final int WAIT_TIMO_OUT_RESULT_CODE = 102;

    /**
     * log tag.
     */
    private static final String TAG = "InfoExtractor";

    /**
     * ImageLabelDetector, used for label content query function.
     */
    private ImageLabelDetector imageLabelDetector;

    /**
     * TextDetector, used for document layout enhancement function.
     */
    private TextDetector textDetector;

    /**
     * report context holding the cost time and result values.
     */
    private InfoExtractReportContext infoExtractReportContext = new InfoExtractReportContext();

    /**
     * Upper bound applied by getClient to the requested client number before it is passed to each
     * detector's getClient; there is no lower bound.
     */
    private static final int MAX_CLIENT_NUMBER = 60;

    /**
     * Only the write lock is ever taken, so it works as a plain mutex that serializes open,
     * extract, labelDetect and close on this instance.
     */
    private ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Random id for this instance, used only to build mDfxContext so DFX log lines of one client
     * can be grouped.
     */
    private String mDfxClientId;

    /**
     * Updated with the stage name at the start of each public call before the E2ESTART and E2EEND
     * DFX log points.
     */
    private DFXContext mDfxContext;

    /**
     * Feature names given to getClient; open accepts only one or two entries and reports 101 for
     * an empty list.
     */
    private List<String> usedFeature;

    /**
     * Created together with imageLabelDetector for "label_detect_feature"; labelDetect reads its
     * decoded codes to add or remove the code labels.
     */
    private PreloadCodeDetector preloadCodeDetector;

    /**
     * Set by the calling thread from the task results after the latch. The field keeps its
     * value from one labelDetect call to the next.
     */
    private volatile VisionResult<LabelResult> imageLabelResult;

    /**
     * Set by labelDetect from the preload task result after the latch, then read by
     * processLabelResult and getLabelResultCode; like imageLabelResult it keeps its value between
     * calls.
     */
    private volatile VisionResult<PreLoadCodeResults> preloadCodeDetectorResult;

    /**
     * Created lazily by submit on first use; every detector task and every asynchronous report of
     * this instance runs on it.
     */
    private ExecutorService mExecutorCacheService;

    /**
     * constructs of InfoExtractorEntity, the clientNumber is mean the max client number of the vision kit sdk.
     *
     * @param context the activity context.
     * @param clientNumber the max client number of the vision kit sdk.
     * @param featureList the feature name list.
     * @param businessName the business name.
     * @param paramMap request params.
     */
    private InfoExtractor(Context context, int clientNumber, List<String> featureList, String businessName,
        HashMap<Object, Object> paramMap) {
        // Two separate random UUIDs are used: one as the DFX client id, the other as the report
        // session id.
        mDfxClientId = UUID.randomUUID().toString();
        mDfxContext = new DFXContext(mDfxClientId);
        usedFeature = featureList;
        infoExtractReportContext.setSessionId(UUID.randomUUID().toString());
        infoExtractReportContext.setmContext(context);
        infoExtractReportContext.setBusinessName(businessName);
        // Each recognized feature name creates its detectors; unknown names are skipped, so such a
        // feature has no detector and later calls report 101 or 200 for it.
        for (String useFeature : featureList) {
            if ("info_extract_feature".equals(useFeature)) {
                VisionLog.info(TAG, "info_extract_feature getClient.");
                Map<String, FeatureAbility> textDetectorMap = TextDetector.getTotalAvailability(context);
                // Engine is picked in order high precision, cloud, general. For example, if only
                // "OCR_GENERAL_PRECISION" reports SUPPORT, both checks fail and general precision
                // is chosen.
                String ocrEngineType = "OCR_HIGH_PRECISION";
                if (textDetectorMap.get("OCR_HIGH_PRECISION") != FeatureAbility.SUPPORT) {
                    ocrEngineType = "OCR_CLOUD";
                    if (textDetectorMap.get("OCR_CLOUD") != FeatureAbility.SUPPORT) {
                        ocrEngineType = "OCR_GENERAL_PRECISION";
                    }
                }

                // Writes into the caller's map, so the same chosen engine type is also visible in
                // paramMap for every detector created after this point.
                paramMap.put("OCR_ENGINE_TYPE", ocrEngineType);
                textDetector = TextDetector.getClient(context, clientNumber, businessName, paramMap);
            }
            if ("label_detect_feature".equals(useFeature)) {
                VisionLog.info(TAG, "label_detect_feature getClient.");
                // Guard keeps a single preload code detector even if "label_detect_feature"
                // appears more than once in the list.
                if (preloadCodeDetector == null) {
                    preloadCodeDetector = PreloadCodeDetector.getClient(context, clientNumber, businessName, paramMap);
                }
                imageLabelDetector = ImageLabelDetector.getClient(context, clientNumber, businessName, paramMap);
            }
        }
    }

    /**
     * Get the availability of all function under info_extract_feature and label_detect_feature.
     *
     * @param context the activity context.
     * @return the map of each client feature availability.
     */
    public static Map<String, FeatureAbility> getAvailability(Context context) {
        // Cloud OCR counts as support in this overload.
        return getAvailability(context, true);
    }

    /**
     * Get the availability of all function under info_extract_feature and label_detect_feature.
     *
     * @param context the activity context.
     * @param needTraceAlgorithm whether cloud ocr counts as support for info_extract_feature.
     * @return the map of each client feature availability.
     */
    public static Map<String, FeatureAbility> getAvailability(Context context, boolean needTraceAlgorithm) {
        Map<String, FeatureAbility> featureAbilityMap = new HashMap<String, FeatureAbility>();
        // Judge the support situation of info_extract_feature.
        FeatureAbility infoExtractAbility = FeatureAbility.UN_SUPPORT;
        // Entries that are not SUPPORT are skipped; the loop stops at the first supported key that
        // qualifies, and "OCR_GENERAL_PRECISION" alone never makes the feature supported.
        Map<String, FeatureAbility> totalAvailability = TextDetector.getTotalAvailability(context);
        for (Map.Entry<String, FeatureAbility> entry : totalAvailability.entrySet()) {
            if (entry.getValue() != FeatureAbility.SUPPORT) {
                continue;
            }

            String key = entry.getKey();
            if (TextUtils.equals(key, "OCR_HIGH_PRECISION")) {
                infoExtractAbility = FeatureAbility.SUPPORT;
                break;
            }
            // Cloud ocr only counts when needTraceAlgorithm is set.
            if (TextUtils.equals(key, "OCR_CLOUD") && needTraceAlgorithm) {
                infoExtractAbility = FeatureAbility.SUPPORT;
                break;
            }
        }

        // Judge the support situation of label_detect_feature.
        FeatureAbility labelDetectAbility = ImageLabelDetector.getAvailability(context);
        // Both features are always present in the map as SUPPORT or UN_SUPPORT, whatever the
        // detectors returned.
        if (infoExtractAbility.equals(FeatureAbility.SUPPORT)) {
            featureAbilityMap.put("info_extract_feature", FeatureAbility.SUPPORT);
        } else {
            featureAbilityMap.put("info_extract_feature", FeatureAbility.UN_SUPPORT);
        }
        if (labelDetectAbility.equals(FeatureAbility.SUPPORT)) {
            featureAbilityMap.put("label_detect_feature", FeatureAbility.SUPPORT);
        } else {
            featureAbilityMap.put("label_detect_feature", FeatureAbility.UN_SUPPORT);
        }

        VisionLog.info(TAG, "InfoExtractor featureAbilityMap " + featureAbilityMap);
        return featureAbilityMap;
    }

    /**
     * Get a new instance of InfoExtractor. The client number is capped at MAX_CLIENT_NUMBER, and the entity creates
     * the detectors needed by the features in the input list.
     *
     * @param context the activity context.
     * @param clientNumber the max client number of the vision kit sdk.
     * @param businessName the app business name.
     * @param featureList the list of features to be used.
     * @param paramMap request params.
     * @return an entity of InfoExtractor.
     */
    public static InfoExtractor getClient(Context context, int clientNumber, String businessName,
        List<String> featureList, HashMap<Object, Object> paramMap) {
        // Static getAvailability is the only public entry here that skips this main-thread check.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Caps the requested number, e.g. 100 becomes 60 while 10 stays 10.
        int realClientNumber = clientNumber > MAX_CLIENT_NUMBER ? MAX_CLIENT_NUMBER : clientNumber;
        // The business name is put into the caller's map before the constructor passes it to every
        // detector's getClient.
        paramMap.put("businessName", businessName);
        return new InfoExtractor(context, realClientNumber, featureList, businessName, paramMap);
    }

    /**
     * close the all client.
     */
    public void close() {
        VisionLog.info(TAG, "InfoExtractor close");
        // This check runs after the log line, so a main-thread call logs "close" and then throws
        // without closing anything.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        long startTime = System.currentTimeMillis();
        try {
            // Taking the write lock means close waits for a running extract or labelDetect to
            // return before detectors are closed.
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext(TAG, "release");
            DFXLog.p(mDfxContext, DFXLog.Stage.RELEASE, DFXLog.Status.E2ESTART);
            VisionLog.info(TAG, "InfoExtractor start close");
            // Detectors are closed in order text, preload code, image label; a detector that was
            // never created for the feature list is skipped.
            if (textDetector != null) {
                textDetector.close();
            }

            if (preloadCodeDetector != null) {
                preloadCodeDetector.close();
            }

            if (imageLabelDetector != null) {
                imageLabelDetector.close();
            }

            // the close time.
            long closeTime = System.currentTimeMillis() - startTime;
            // Close always reports result 0, whatever the detectors' close calls did.
            infoExtractReportContext.getCostTimeMap().put("closeTime", String.valueOf(closeTime));
            infoExtractReportContext.getResultMap().put("closeResult", String.valueOf(0));

            new InfoExtractReport(infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(), "close",
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap())).reportToCloud(
                    infoExtractReportContext.getmContext(), InfoExtractReportContext.getReportId());

            // Clearing after the report keeps close figures out of the next report from this
            // instance.
            infoExtractReportContext.clearMap();
        } finally {
            rwl.writeLock().unlock();
        }
    }

    /**
     * the document layout enhancement interface, it runs layout enhancement on the input image and returns the
     * text and the image areas found in it.
     *
     * @param image the input image.
     * @param visionParam the request params.
     * @return the engine result with the enhanced text and the image rects.
     */
    public VisionResult<ExtractInfo> extract(VisionImage image, Bundle visionParam) {
        VisionLog.info(TAG, "start run infoExtract");
        long start = System.currentTimeMillis();
        // Input is checked before the lock is taken, so a bad image returns 200 at once without
        // waiting on another call.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // input check.
        if (inputCheck(image) != 0) {
            VisionLog.error(TAG, "inputBitmap is illegal. ");
            return new VisionResult<>(200, new ExtractInfo());
        }

        VisionResult<ExtractInfo> availableResult = new VisionResult<>(101, new ExtractInfo());
        // One-element array lets the worker lambda hand back its result; its initial 101 is what
        // the finally block logs if the task has not finished.
        final VisionResult<LayoutEnhance>[] result = new VisionResult[] {new VisionResult<>(101, null) };
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext(TAG, "process(extract)");
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2ESTART);

            CountDownLatch latch = new CountDownLatch(1);
            // Detector work runs on the pool so the calling thread can bound the wait with the
            // latch timeout.
            submit("tag_text_detector", () -> {
                long startTextDetectorProcess = System.currentTimeMillis();
                // No text detector exists when "info_extract_feature" was not in the feature list;
                // then the result is 200 with no payload.
                if (textDetector == null) {
                    VisionLog.info(TAG, "extract textDetector is null ");
                    result[0] = new VisionResult<>(200, null);
                } else {
                    result[0] = textDetector.layoutEnhanceDetect(image, visionParam);
                    // Set the value of the reporting interface.
                    setValue(System.currentTimeMillis() - startTextDetectorProcess, result[0].getResultCode(),
                            "textDetectProcessTime", "textDetectProcessResult");
                }
                // Counted down on both branches so the latch opens whether or not a detector
                // exists; an exception thrown by the detector would skip it and the caller would
                // time out.
                latch.countDown();
            });

            try {
                // Waits up to 10000 ms. On timeout the task keeps running and may still write
                // result[0] later, but this call has already returned 102 with an empty
                // ExtractInfo.
                if (latch.await(MAX_AWAIT_EXTRACTOR_IN_MILLI_SECOND, TimeUnit.MILLISECONDS) == false) {
                    VisionLog.error(TAG, "extract wait timed out");
                    // infoExtractProcessTime, infoExtractProcessResult.
                    setValueAndToCloud(System.currentTimeMillis() - start, WAIT_TIMO_OUT_RESULT_CODE,
                            "infoExtractProcessTime", "infoExtractProcessResult", "infoExtractProcess");

                    return new VisionResult<>(WAIT_TIMO_OUT_RESULT_CODE, new ExtractInfo());
                }
                // A null payload in result[0] becomes 101 here; otherwise the detector's own code
                // is kept with the converted text and image areas.
                availableResult = processExtractResult(result[0]);
                VisionLog.info(TAG, "infoExtract end!");
                // infoExtractProcessTime, infoExtractProcessResult.
                setValueAndToCloud(System.currentTimeMillis() - start, availableResult.getResultCode(),
                        "infoExtractProcessTime", "infoExtractProcessResult", "infoExtractProcess");
                return availableResult;
            } catch (InterruptedException interruptedException) {
                VisionLog.error(TAG, "extract interruptedException: " + interruptedException);
            }
        } finally {
            // Logs the raw detector code from result[0], which can differ from the code returned,
            // e.g. 101 after a timeout while the caller got 102.
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2EEND,
                    String.valueOf(result[0].getResultCode()));
            rwl.writeLock().unlock();
        }

        // Reached only when the wait was interrupted, returning the initial 101 result.
        return availableResult;
    }

    /**
     * the label detection interface, which runs label detection and preload code detection on the input image and
     * merges their results.
     *
     * @param image the input image.
     * @return the engine result with the label content.
     */
    public VisionResult<LabelResult> labelDetect(VisionImage image) {
        VisionLog.info(TAG, "start run labelDetect");
        long start = System.currentTimeMillis();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        VisionResult<LabelResult> labelDetectResult = new VisionResult<>(101, new LabelResult());
        // Separate one-element arrays let the two parallel tasks write their results without
        // sharing a slot.
        final VisionResult<LabelResult>[] labelResult = new VisionResult[] {new VisionResult<>(101, null) };
        final VisionResult<PreLoadCodeResults>[] preloadResult = new VisionResult[] {new VisionResult<>(101, null) };
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext(TAG, "process(labelDetect)");
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2ESTART);

            // Count of two: one countDown from the preload code task and one from the label task;
            // both must finish before the wait returns true.
            CountDownLatch latch = new CountDownLatch(2);
            submit("tag_preload_code_detector", () -> {
                long startlabelPreloadCodeProcess = System.currentTimeMillis();
                if (preloadCodeDetector == null) {
                    VisionLog.info(TAG, "labelDetect preloadCodeDetector is null ");
                    // Missing detector gives 101 with a null payload, which processLabelResult
                    // treats as that side having no result.
                    preloadResult[0] = new VisionResult<>(101, null);
                } else {
                    preloadResult[0] = preloadCodeDetector.preloadDecode(image);
                    // Set the value of the reporting interface.
                    setValue(System.currentTimeMillis() - startlabelPreloadCodeProcess,
                            preloadResult[0].getResultCode(), "labelPreloadCodeProcessTime",
                            "labelPreloadCodeProcessResult");
                }
                latch.countDown();
            });

            submit("tag_image_label_detector", () -> {
                long startImageLabelDetectorProcess = System.currentTimeMillis();
                if (imageLabelDetector == null) {
                    VisionLog.info(TAG, "labelDetect imageLabelDetector is null ");
                    labelResult[0] = new VisionResult<>(101, null);
                } else {
                    labelResult[0] = imageLabelDetector.recognizeProduct(image);
                    // Set the value of the reporting interface.
                    setValue(System.currentTimeMillis() - startImageLabelDetectorProcess,
                            labelResult[0].getResultCode(), "imageLabelDetectProcessTime",
                            "imageLabelDetectProcessResult");
                }
                latch.countDown();
            });

            try {
                // Both detectors together get at most 1000 ms; on timeout the shared fields are
                // left as they were and 102 is returned.
                if (latch.await(MAX_AWAIT_INTERVAL_IN_MILLI_SECOND, TimeUnit.MILLISECONDS) == false) {
                    VisionLog.error(TAG, "labelDetect wait timed out");
                    setValueAndToCloud(System.currentTimeMillis() - start, WAIT_TIMO_OUT_RESULT_CODE,
                            "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
                    labelDetectResult = new VisionResult<>(WAIT_TIMO_OUT_RESULT_CODE, new LabelResult());
                    return labelDetectResult;
                }
                // Results are copied into the volatile fields because processLabelResult and
                // getLabelResultCode read them there rather than from the arrays.
                imageLabelResult = labelResult[0];
                preloadCodeDetectorResult = preloadResult[0];
                labelDetectResult = processLabelResult(start);
                // Keeps the field pointing at the returned object, which in some branches of
                // processLabelResult is a new VisionResult rather than the old field value.
                imageLabelResult = labelDetectResult;
                VisionLog.info(TAG, "labelDetect and preloadCodeDetect is end");
            } catch (InterruptedException interruptedException) {
                VisionLog.error(TAG, "labelDetectOpenTask interruptedException: " + interruptedException);
                // Restores the interrupt flag so the caller can see it; the returned value is then
                // still the initial 101 result.
                Thread.currentThread().interrupt();
            }
        } finally {
            DFXLog.p(mDfxContext, DFXLog.Stage.PROCESS, DFXLog.Status.E2EEND,
                    String.valueOf(labelDetectResult.getResultCode()));
            rwl.writeLock().unlock();
        }

        return labelDetectResult;
    }

    /**
     * startup the entity, and it must to start the entity before used.
     *
     * @return the engine result with code, e.g. 0: success, 101: resources unavailable, 102: wait timed out.
     */
    public int open() {
        VisionLog.info(TAG, "InfoExtractor open");
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        // Stays 101 when the list is empty or holds more than two features, since the loop below
        // is then skipped; the report is still sent for more than two.
        int openResult = 101;
        try {
            rwl.writeLock().lock();
            mDfxContext.sdkUpdateDFXContext(TAG, "prepare");
            DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.E2ESTART);

            if (usedFeature.size() == 0) {
                VisionLog.error(TAG, "featureMap size is 0.");
                return openResult;
            }

            if (usedFeature.size() == 1 || usedFeature.size() == 2) {
                VisionLog.info(TAG, "featureMap size is not empty. " + GsonUtil.toJson(usedFeature));
                for (String feature : usedFeature) {
                    if ("info_extract_feature".equals(feature)) {
                        long startInfoExtractOpenTask = System.currentTimeMillis();
                        // Replaces openResult with the text detector's open code, 102 on its 3000
                        // ms timeout.
                        openResult = infoExtractOpenTask();
                        // Set the value of the reporting interface.
                        setValue(System.currentTimeMillis() - startInfoExtractOpenTask, openResult,
                                "infoExtractOpenTime", "infoExtractOpenResult");
                    }
                    if ("label_detect_feature".equals(feature)) {
                        long startLabelDetectOpenTask = System.currentTimeMillis();
                        int result = labelDetectOpenTask();
                        // Parsed as size 1, or size 2 with openResult already 0. For
                        // ["info_extract_feature", "label_detect_feature"] a text open code of 5
                        // stays 5, while 0 lets the label code replace it; with the label feature
                        // listed first, openResult is still 101 here, and the later text step sets
                        // the final code.
                        if (usedFeature.size() == 1 || usedFeature.size() == 2 && openResult == 0) {
                            openResult = result;
                        }
                        // Set the value of the reporting interface.
                        setValue(System.currentTimeMillis() - startLabelDetectOpenTask, openResult,
                                "labelDetectOpenTime", "labelDetectOpenResult");
                    }
                }
            }

            // The open report carries every value that setValue put into the shared maps during
            // the open tasks, including the per-detector open times from the worker threads.
            new InfoExtractReport(infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(), "open",
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap())).reportToCloud(
                    infoExtractReportContext.getmContext(), InfoExtractReportContext.getReportId());

            infoExtractReportContext.clearMap();

            VisionLog.info(TAG, "openResult code: " + openResult);
            return openResult;
        } finally {
            DFXLog.p(mDfxContext, DFXLog.Stage.PREPARE, DFXLog.Status.E2EEND, String.valueOf(openResult));
            rwl.writeLock().unlock();
        }
    }

    /**
     * Removes every later entry whose identification was already seen, keeping the first. For ids
     * [1336, 1310, 1337, 1310] the list becomes [1336, 1310, 1337], which matters because both
     * code-label helpers add a 1310 entry. The list is changed in place, so it must support
     * Iterator.remove.
     */
    private void duplicateResult(List<LabelDetectInfo> labelDetectInfoList) {
        if (labelDetectInfoList == null) {
            return;
        }

        List<Integer> temp = new ArrayList<Integer>();
        Iterator<LabelDetectInfo> iterator = labelDetectInfoList.iterator();
        while (iterator.hasNext()) {
            LabelDetectInfo label = iterator.next();
            int codeType = label.getIdentification();
            if (temp.contains(codeType)) {
                iterator.remove();
            } else {
                temp.add(codeType);
            }
        }
    }

    /**
     * Combined code: 0 only when both the label task and the preload task returned 0, otherwise
     * 101, whichever side failed. Reads both volatile fields, so labelDetect must set them first.
     */
    private int getLabelResultCode() {
        if (imageLabelResult.getResultCode() == 0
                && preloadCodeDetectorResult.getResultCode() == 0) {
            return 0;
        }
        return 101;
    }

    /**
     * Opens the text detector on the pool and waits up to 3000 ms. Returns 102 on timeout, 101
     * when there is no detector, and otherwise the detector's open code; after an interrupt it
     * returns whatever code the task has written so far, starting at 101.
     */
    private int infoExtractOpenTask() {
        CountDownLatch latch = new CountDownLatch(1);
        final int[] textDetectorOpenCode = new int[] {101 };

        submit("tag_text_detector_open", () -> {
            long startTextDetectOpen = System.currentTimeMillis();
            if (textDetector == null) {
                VisionLog.info(TAG, "infoExtractOpenTask textDetector is null ");
                textDetectorOpenCode[0] = 101;
            } else {
                textDetectorOpenCode[0] = textDetector.open();
                // Set the value of the reporting interface.
                setValue(System.currentTimeMillis() - startTextDetectOpen, textDetectorOpenCode[0],
                        "textDetectOpenTime", "textDetectOpenResult");
            }
            latch.countDown();
        });

        try {
            if (latch.await(MAX_AWAIT_OPEN_IN_MILLI_SECOND_FOR_EXTRACT, TimeUnit.MILLISECONDS) == false) {
                VisionLog.error(TAG, "infoExtractOpenTask wait timed out.");
                return WAIT_TIMO_OUT_RESULT_CODE;
            }
        } catch (InterruptedException interruptedException) {
            VisionLog.error(TAG, "infoExtractOpenTask interruptedException: " + interruptedException);
        }

        VisionLog.info(TAG, "infoExtractOpenTask end. textDetectorOpenCode = " + textDetectorOpenCode[0]);
        return textDetectorOpenCode[0];
    }

    /**
     * Returns 200 for a null image, a null bitmap or a recycled bitmap, and 0 otherwise if one
     * side is over 150 pixels. For example 100x200 passes, while 150x150 fails because the test is
     * strict.
     */
    private int inputCheck(VisionImage image) {
        if (image == null || image.getBitmap() == null || image.getBitmap().isRecycled()) {
            VisionLog.error(TAG, "inputImage is illegal.");
            return 200;
        }
        // at least one side of the image must be larger than 150.
        int width = image.getBitmap().getWidth();
        int height = image.getBitmap().getHeight();
        if (width > 150 || height > 150) {
            return 0;
        } else {
            VisionLog.error(TAG, "input is illegal. ");
            return 200;
        }
    }

    private static boolean isMainThread() {
        // Compares the main looper's thread id with the current thread id; every public API except
        // getAvailability uses it to refuse the main thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Opens both label-side detectors in parallel and waits up to 2000 ms for both, returning 101
     * on timeout. The return value is the image label detector's open code only; the preload code
     * detector's open code is logged and recorded in the report maps but does not affect the
     * result.
     */
    private int labelDetectOpenTask() {
        CountDownLatch latch = new CountDownLatch(2);
        final int[] imageLabelOpenCode = new int[] {101 };
        final int[] preloadCodeOpenCode = new int[] {101 };
        submit("tag_preload_code_detector_open", () -> {
            long startPreloadCodeOpen = System.currentTimeMillis();
            if (preloadCodeDetector == null) {
                VisionLog.info(TAG, "labelDetectOpenTask preloadCodeDetector is null ");
                preloadCodeOpenCode[0] = 101;
            } else {
                preloadCodeOpenCode[0] = preloadCodeDetector.open();
                // Set the value of the reporting interface.
                setValue(System.currentTimeMillis() - startPreloadCodeOpen, preloadCodeOpenCode[0],
                        "labelPreloadCodeOpenTime", "labelPreloadCodeOpenResult");
            }
            latch.countDown();
        });

        submit("tag_image_label_detector_open", () -> {
            long startImageLabelOpen = System.currentTimeMillis();
            if (imageLabelDetector == null) {
                VisionLog.info(TAG, "labelDetectOpenTask imageLabelDetector is null ");
                imageLabelOpenCode[0] = 101;
            } else {
                imageLabelOpenCode[0] = imageLabelDetector.open();
                // Set the value of the reporting interface.
                setValue(System.currentTimeMillis() - startImageLabelOpen, imageLabelOpenCode[0],
                        "imageLabelDetectOpenTime", "imageLabelDetectOpenResult");
            }
            latch.countDown();
        });

        try {
            if (latch.await(MAX_AWAIT_OPEN_IN_MILLI_SECOND, TimeUnit.MILLISECONDS) == false) {
                VisionLog.error(TAG, "labelDetectOpenTask wait timed out.");
                return 101;
            }
        } catch (InterruptedException interruptedException) {
            VisionLog.error(TAG, "labelDetectOpenTask interruptedException: " + interruptedException);
        }

        VisionLog.info(TAG, "labelDetectOpenTask end. LabelOpenCode = " + imageLabelOpenCode[0]
                + " preloadCodeOpenCode = " + preloadCodeOpenCode[0]);
        return imageLabelOpenCode[0];
    }

    /**
     * True when any non-null entry has the given identification; a null list yields false.
     */
    private boolean labelResultIsContainsCode(List<LabelDetectInfo> labelDetectInfoList, int codeType) {
        if (labelDetectInfoList == null) {
            return false;
        } else {
            return labelDetectInfoList.stream()
                    .anyMatch(label -> label != null && label.getIdentification() == codeType);
        }
    }

    /**
     * Counts entries whose id is in NEW_LABEL_ID_LIST or is one of the code labels 1310, 1336 and
     * 1337, and rewrites listed new ids to old ids in place through NEW_TO_OLD_LABEL_MAP. Entries
     * outside these sets stay in the list unchanged but are not counted. A null list gives 0.
     */
    private int labelResultProcess(List<LabelDetectInfo> labelDetectInfoList) {
        int labelDetectInfoNum = 0;
        if (labelDetectInfoList == null) {
            return labelDetectInfoNum;
        } else {
            for (LabelDetectInfo labelDetectInfo : labelDetectInfoList) {
                if (InfoExtractConstants.NEW_LABEL_ID_LIST.contains(labelDetectInfo.getIdentification())
                        || labelDetectInfo.getIdentification() == 1310
                        || labelDetectInfo.getIdentification() == 1336
                        || labelDetectInfo.getIdentification() == 1337) {
                    // Map new label ids to old ones, except 10006 and the code labels.
                    if (labelDetectInfo.getIdentification() != 10006
                            && labelDetectInfo.getIdentification() != 1310
                            && labelDetectInfo.getIdentification() != 1336
                            && labelDetectInfo.getIdentification() != 1337) {
                        int oldLabelId = InfoExtractConstants.NEW_TO_OLD_LABEL_MAP
                                .get(labelDetectInfo.getIdentification());
                        labelDetectInfo.setIdentification(oldLabelId);
                    }

                    labelDetectInfoNum++;
                }
            }
        }
        return labelDetectInfoNum;
    }

    /**
     * Makes the code labels agree with the decoded preload codes. Code type 0 corresponds to 1336
     * and code type 5 to 1337, each added with a 1310 entry when missing. A 1336 or 1337 entry
     * with no matching decoded code is removed, while any 1310 entry is left in place.
     */
    private void modifyLabelResult(List<PreLoadCodeInfo> preLoadCodeInfoArrayList,
        List<LabelDetectInfo> labelDetectInfoList) {
        // Add tag.
        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 0)
                && labelResultIsContainsCode(labelDetectInfoList, 1336) == false) {
            setQrCodeToLabelResult(labelDetectInfoList);
        }

        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 5)
                && labelResultIsContainsCode(labelDetectInfoList, 1337) == false) {
            setReserveCodeToLabelResult(labelDetectInfoList);
        }

        // Delete tag.
        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 0) == false
                && labelResultIsContainsCode(labelDetectInfoList, 1336)) {
            Iterator<LabelDetectInfo> iterator = labelDetectInfoList.iterator();
            while (iterator.hasNext()) {
                LabelDetectInfo label = iterator.next();
                int codeType = label.getIdentification();
                if (codeType == 1336) {
                    iterator.remove();
                }
            }
        }

        if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 5) == false
                && labelResultIsContainsCode(labelDetectInfoList, 1337)) {
            Iterator<LabelDetectInfo> iterator = labelDetectInfoList.iterator();
            while (iterator.hasNext()) {
                LabelDetectInfo label = iterator.next();
                int codeType = label.getIdentification();
                if (codeType == 1337) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts a preload code only when its type matches and its decoded string is non-empty, so an
     * empty decode adds no label and lets an existing label be removed.
     */
    private boolean preLoadeCodeResultIsContainsCode(List<PreLoadCodeInfo> preloadCodeDetectResult, int codeType) {
        if (preloadCodeDetectResult == null) {
            return false;
        } else {
            return preloadCodeDetectResult.stream()
                    .anyMatch(preLoadCodeInfo -> preLoadCodeInfo != null
                            && preLoadCodeInfo.getCodeType() == codeType
                            && !preLoadCodeInfo.getDecodeStr().isEmpty());
        }
    }

    private VisionResult<ExtractInfo> processExtractResult(VisionResult<LayoutEnhance> layoutEnhancedDetectResult) {
        // A missing payload gives 101 even if the detector reported a different code.
        if (layoutEnhancedDetectResult == null || layoutEnhancedDetectResult.getResult() == null) {
            VisionLog.error(TAG, "layoutEnhanceDetectResult is null.");
            return new VisionResult<>(101, new ExtractInfo());
        }

        VisionLog.info(TAG, "layoutEnhanceDetectResult is not null.");
        ExtractInfo extractInfo = processLayoutEnhanceDetectResult(layoutEnhancedDetectResult.getResult());
        return new VisionResult<>(layoutEnhancedDetectResult.getResultCode(), extractInfo);
    }

    /**
     * Chooses by which sides have a payload. With neither, it returns 200. With only the preload
     * side, it builds code labels from scratch. With only the label side, it maps and dedups the
     * labels. With both, it merges them. Each branch sends a labelProcess report.
     */
    private VisionResult<LabelResult> processLabelResult(long start) {
        if (imageLabelResult.getResult() == null && preloadCodeDetectorResult.getResult() == null) {
            VisionLog.info(TAG, "imageLabelResult and preloadCodeDetectorResult is null.");
            setValueAndToCloud(System.currentTimeMillis() - start, imageLabelResult.getResultCode(),
                    "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
            return new VisionResult<>(200, new LabelResult());
        }

        // Label task gave no payload but codes were decoded: the result holds only code labels,
        // e.g. a decoded type 0 code yields [1336, 1310], and the code is 0 only if both tasks
        // returned 0.
        if (imageLabelResult.getResult() == null && preloadCodeDetectorResult.getResult() != null) {
            VisionLog.info(TAG, "imageLabelResult is null.");
            List<PreLoadCodeInfo> preLoadCodeInfoArrayList = preloadCodeDetectorResult.getResult()
                    .getPreloadCodeInfoArrayList();
            LabelResult labelDetectInfoList = new LabelResult();
            labelDetectInfoList.setLabelContent(new ArrayList<>());
            VisionResult<LabelResult> result = new VisionResult<>(getLabelResultCode(), labelDetectInfoList);
            List<LabelDetectInfo> labelContent = result.getResult().getLabelContent();
            if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 0)) {
                // preload code is qr code, so set identification to 1336.
                setQrCodeToLabelResult(labelContent);
            }

            if (preLoadeCodeResultIsContainsCode(preLoadCodeInfoArrayList, 5)) {
                // preload code is reserve code, so set identification to 1337.
                setReserveCodeToLabelResult(labelContent);
            }
            setValueAndToCloud(System.currentTimeMillis() - start, imageLabelResult.getResultCode(),
                    "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
            return result;
        }

        if (imageLabelResult.getResult() != null && preloadCodeDetectorResult.getResult() == null) {
            VisionLog.info(TAG, "preloadCodeDetectorResult is null.");
            List<LabelDetectInfo> labelContent = imageLabelResult.getResult().getLabelContent();
            int labelDetectInfoNum = labelResultProcess(labelContent);
            // No recognised labels: the report is sent right away on this thread instead of
            // through the pool, and 200 is returned with an empty LabelResult.
            if (labelDetectInfoNum == 0) {
                setValue(System.currentTimeMillis() - start, imageLabelResult.getResultCode(),
                        "labelDetectProcessTime", "labelDetectProcessResult");
                new InfoExtractReport(infoExtractReportContext.getBusinessName(),
                        infoExtractReportContext.getmContext().getPackageName(),
                        infoExtractReportContext.getSessionId(), "labelProcess",
                        GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                        GsonUtil.toJson(infoExtractReportContext.getCostTimeMap())).reportToCloud(
                        infoExtractReportContext.getmContext(), InfoExtractReportContext.getReportId());
                return new VisionResult<>(200, new LabelResult());
            }
            duplicateResult(labelContent);
            long costTime = System.currentTimeMillis() - start;
            // The result code is overwritten with the combined code, so a preload failure makes
            // this 101 even though the labels were found.
            imageLabelResult.setResultCode(getLabelResultCode());
            setValueAndToCloud(costTime, imageLabelResult.getResultCode(),
                    "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
            return imageLabelResult;
        }

        VisionLog.info(TAG, "start labelDetect and preloadCodeDetect merge.");
        List<PreLoadCodeInfo> preLoadCodeInfoArrayList = preloadCodeDetectorResult.getResult()
                .getPreloadCodeInfoArrayList();
        List<LabelDetectInfo> labelContent = imageLabelResult.getResult().getLabelContent();
        int labelDetectInfoNum = labelResultProcess(labelContent);
        // With no recognised label, the list is replaced by a new empty list, so unmapped entries
        // are dropped and only code labels from the preload side can remain.
        if (labelDetectInfoNum == 0) {
            VisionLog.info(TAG, "labelDetect result is empty.");
            labelContent = new ArrayList<>();
        }
        // Code labels are adjusted before deduplication so that a 1310 added by both helpers ends
        // up as a single entry.
        modifyLabelResult(preLoadCodeInfoArrayList, labelContent);
        duplicateResult(labelContent);

        LabelResult labelDetectResult = new LabelResult();
        labelDetectResult.setLabelContent(labelContent);
        // The merged list is written back into the shared field's object, which is then returned
        // and stays in imageLabelResult after the call.
        imageLabelResult.setResult(labelDetectResult);
        imageLabelResult.setResultCode(getLabelResultCode());
        setValueAndToCloud(System.currentTimeMillis() - start, imageLabelResult.getResultCode(),
                "labelDetectProcessTime", "labelDetectProcessResult", "labelProcess");
        return imageLabelResult;
    }

    /**
     * Copies the text and turns each detected image area into an ImageInfoForExtract of type
     * GENERAL_IMAGE with the same rect, appended to the list that ExtractInfo returns from
     * getImageList; a null or empty area list leaves only the text.
     */
    private ExtractInfo processLayoutEnhanceDetectResult(LayoutEnhance layoutEnhance) {
        ExtractInfo intelligentAnalysisInfo = new ExtractInfo();
        intelligentAnalysisInfo.setText(layoutEnhance.getText());

        List<ImageInfo> imageInfoListFocusOcr = layoutEnhance.getImageInfoList();
        if (imageInfoListFocusOcr != null && !imageInfoListFocusOcr.isEmpty()) {
            VisionLog.info(TAG, "imageInfoListFocusOcr size " + imageInfoListFocusOcr.size());
            for (ImageInfo imageInfoFocusOcr : imageInfoListFocusOcr) {
                ImageInfoForExtract imageInfo = new ImageInfoForExtract();
                imageInfo.setType(Type.GENERAL_IMAGE);
                imageInfo.setImageRect(imageInfoFocusOcr.getImageRect());
                intelligentAnalysisInfo.getImageList().add(imageInfo);
            }
        } else {
            VisionLog.warn(TAG, "imageInfoListFocusOcr is null");
        }

        return intelligentAnalysisInfo;
    }

    /**
     * Appends a 1336 entry followed by a 1310 entry, both with confidence 1.0; duplicates of 1310
     * are removed later by duplicateResult.
     */
    private void setQrCodeToLabelResult(List<LabelDetectInfo> labelContent) {
        if (labelContent == null) {
            labelContent = new ArrayList<>();
        }
        LabelDetectInfo labelDetectInfo = new LabelDetectInfo();
        labelDetectInfo.setIdentification(1336);
        labelDetectInfo.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelContent.add(labelDetectInfo);

        LabelDetectInfo label = new LabelDetectInfo();
        label.setIdentification(1310);
        label.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelContent.add(label);
    }

    /**
     * Same pattern as the QR case but with 1337 for code type 5, again followed by a 1310 entry
     * with confidence 1.0.
     */
    private void setReserveCodeToLabelResult(List<LabelDetectInfo> labelContent) {
        if (labelContent == null) {
            labelContent = new ArrayList<>();
        }
        LabelDetectInfo labelDetectInfo = new LabelDetectInfo();
        labelDetectInfo.setIdentification(1337);
        labelDetectInfo.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelContent.add(labelDetectInfo);

        LabelDetectInfo label = new LabelDetectInfo();
        label.setIdentification(1310);
        label.setConfidence(DEFAULT_CONFIDENCE_VALUE);
        labelContent.add(label);
    }

    /**
     * Only stores values in the shared maps; they are sent with the next report for this instance,
     * which is usually the one that also clears the maps.
     */
    private void setValue(long costTime, int result, String costKey, String resultKey) {
        infoExtractReportContext.getCostTimeMap().put(costKey, String.valueOf(costTime));
        infoExtractReportContext.getResultMap().put(resultKey, String.valueOf(result));
    }

    /**
     * Runs on the pool, so the calling method returns without waiting for the upload. The task
     * adds its own pair, sends everything gathered in the maps under the given type, then clears
     * them, so the report also carries earlier setValue entries.
     */
    private void setValueAndToCloud(long costTime, int result, String costKey, String resultKey, String type) {
        submit(type + "Report", () -> {
            infoExtractReportContext.getCostTimeMap().put(costKey, String.valueOf(costTime));
            infoExtractReportContext.getResultMap().put(resultKey, String.valueOf(result));
            new InfoExtractReport(infoExtractReportContext.getBusinessName(),
                    infoExtractReportContext.getmContext().getPackageName(),
                    infoExtractReportContext.getSessionId(), type,
                    GsonUtil.toJson(infoExtractReportContext.getResultMap()),
                    GsonUtil.toJson(infoExtractReportContext.getCostTimeMap())).reportToCloud(
                    infoExtractReportContext.getmContext(), InfoExtractReportContext.getReportId());
            infoExtractReportContext.clearMap();
        });
    }

    /**
     * The pool is created on first use and again if it has been shut down. The returned Future is
     * only logged, since callers track completion through their latches.
     */
    private void submit(final String methodName, Runnable task) {
        if (mExecutorCacheService == null || mExecutorCacheService.isShutdown()) {
            mExecutorCacheService = Executors.newCachedThreadPool();
        }
        Future<?> future = mExecutorCacheService.submit(task);
        VisionLog.info(TAG, "methodTag=" + methodName + " ,future=" + future);
    }
}
