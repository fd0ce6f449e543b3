/*
 * Sends images and text to a cloud multimodal understanding service and turns its JSON replies
 * into results for callers, enriching them with on-device face detection, gallery database data,
 * address classification and language detection of OCR text. init() creates the local clients and
 * authenticates, close() releases them, and the shared isInit flag decides whether the next init()
 * must repeat that setup. request() uploads one image and returns the processed JSON;
 * requestAsync() either uploads an image and then runs a second multimodal query through
 * requestMultiModalData, or queries addresses, reporting through a callback. Both paths share
 * getCloudInputFileList for the downscaled JPEG, a cached thread pool for face and chat-type
 * checks that run while the upload blocks, processData for mapping coordinates back to the
 * original image and merging faces, and reportToCloud for timing reports.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.access.AccessCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelliAccessFileRequest;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessContext;
import com.hihonor.intellianalytics.unifiedaccess.access.IntelligentAccessResponse;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.voicekit.VoiceKit;
import com.hihonor.mcs.intelligence.visionkit.api.FaceDetector;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.CloudFace;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Entity;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.EntityResponse;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.FaceData;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.ImageInfoResult;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.LocationEntity;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResponse;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResult;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.MultimodalResultParsed;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.ObjectEntity;
import com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Scene;
import com.hihonor.mcs.intelligence.visionkit.cloud.AntiReplayCloudManager;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.face.EyeStatusSerialization;
import com.hihonor.mcs.intelligence.visionkit.data.face.Face;
import com.hihonor.mcs.intelligence.visionkit.data.multimodalunderstand.MMUnderstandConstant;
import com.hihonor.mcs.intelligence.visionkit.data.text.MagicTextData;
import com.hihonor.mcs.intelligence.visionkit.data.text.OcrParser;
import com.hihonor.mcs.intelligence.visionkit.data.text.Text;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.vision.detector.Configuration;
import com.hihonor.vision.detector.ServiceType;
import com.hihonor.vision.detector.VisionServiceDetector;
import com.hihonor.voicekit.nlu.NluServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.zip.InflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance created through getInstance. The detector, NLU and translation clients
 * stay null until init() runs, and while they are null detectLanguage returns empty, isChatType
 * returns false and faceDetect returns no faces.
 */
public class UnderstandHelper {
    private static final String TAG = "UnderstandHelper";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UnderstandHelper instance;

    /**
     * Read once from extraInfo in the constructor; sent to the face detector, in the
     * business-call-details header and in every report.
     */
    private String businessName;

    private Context context;

    private Map<Object, Object> extraInfo;

    /**
     * Passed unchanged to FaceDetector.getClient when initFaceDetector creates the client.
     */
    private int keepAliveTime = 600;

    /**
     * Filled by initFaceDetector from the reported abilities and reused for every detect call. It
     * stays empty when basic face detection is unsupported, and then faceDetector is never
     * created.
     */
    private List<String> featureList = new ArrayList<>();

    private VisionServiceDetector visionServiceDetector;

    private FaceDetector faceDetector;

    /**
     * Cached pool with no thread bound; face detection and chat-type checks are submitted here so
     * they run while the blocking upload is in progress, and their futures are read with a
     * one-second timeout afterwards.
     */
    private ExecutorService executorCacheService = Executors.newCachedThreadPool();

    /**
     * Turns the eyes_state blob from the face table into a list; getEyeState recreates it if it
     * has been cleared.
     */
    private EyeStatusSerialization eyeStatusSerialization = new EyeStatusSerialization();

    private NluServiceClient nluClient;

    /**
     * Set true only by getVisionResultCode after a successful auth. Cleared by close(), by
     * dealDetectOnError after the last retry and by checkFuzzyOrInvalidAddress when the NLU client
     * is disconnected, so the next init() rebuilds the clients.
     */
    private boolean isInit;

    /**
     * Assigned asynchronously inside the VoiceKit init callback, so it stays null until that
     * callback reports code 0.
     */
    private TextTranslation langDetect;

    /**
     * Basic Base64 decoder used by unzipBase64; input outside the basic alphabet raises
     * IllegalArgumentException, which unzipBase64 catches.
     */
    private Base64.Decoder decoder = Base64.getDecoder();

    private static final String NO_LOG_TYPE = "0";

    /**
     * getLogType returns LOG_TYPE when the system property equals OVERSEA_LOG_TYPE or
     * CHINA_LOG_TYPE and "0" for any other value.
     */
    private static final String LOG_TYPE = "1";

    private static final String OVERSEA_LOG_TYPE = "5";

    private static final String CHINA_LOG_TYPE = "3";

    /**
     * Header name carrying the getLogType value on every cloud call, both in getIntellAccContext
     * and in request().
     */
    private static final String X_BETA_FLAG = "x-beta-flag";

    /**
     * extraInfo must be non-null, and its businessName entry is cast to String; context is kept
     * for content queries, temp files and the package name.
     */
    private UnderstandHelper(Context context, Map<Object, Object> extraInfo) {
        this.context = context;
        this.extraInfo = extraInfo;
        businessName = (String)extraInfo.get("businessName");
    }

    /**
     * Handles onError from the language-detect listener. Code 10001 is retried on the calling
     * thread: it sleeps 200 and re-issues the same request with the count raised and the same
     * listener, so the retry reports back here. Counts go 0, 1, 2, and the error seen at count 3
     * gives up, records the code and message, and tears down the translation client. Any other
     * code is recorded at once with no retry.
     */
    private void dealDetectOnError(final int code, final String msg, final DetectInfo detectInfo,
                                   final TransDetectRequest request, final EventListener<DetectResult> eventListener) {
        VisionLog.error(TAG, "detect onError: code:" + code + " ,msg:" + msg + " ,retry:"
                + request.getReTryCount());
        switch (code) {
            case 10001:
                int reTryCount = request.getReTryCount();
                final int maxRetries = 3;
                if (reTryCount >= maxRetries) {
                    detectInfo.setCode(String.valueOf(code));
                    detectInfo.setMessage(msg);
                    // Uses the same monitor as init() and close(), so the teardown cannot
                    // interleave with init() rebuilding the client; clearing isInit makes the next
                    // init() call initVoiceKit again.
                    synchronized (this) {
                        if (langDetect != null) {
                            langDetect.destroy();
                        }
                        langDetect = null;
                        isInit = false;
                    }
                } else {
                    reTryCount++;
                    final long retryTime = 200;
                    SystemClock.sleep(retryTime);
                    request.setReTryCount(reTryCount);
                    // The client may have been cleared by close() on another thread, in which case
                    // the retry is skipped.
                    if (langDetect != null) {
                        langDetect.detect(request, getExtraConfig(), eventListener);
                    }
                }
                break;
            default:
                detectInfo.setCode(String.valueOf(code));
                detectInfo.setMessage(msg);
                break;
        }
    }

    /**
     * Copies code, message and language from the result and keeps its full Gson JSON form; a null
     * result leaves detectInfo untouched, so detectLanguage then returns an empty DetectInfo.
     */
    private void dealDetectOnEvent(final DetectResult result, final DetectInfo detectInfo) {
        if (result != null) {
            detectInfo.setCode(result.getCode());
            detectInfo.setMessage(result.getMessage());
            detectInfo.setLanguage(result.getLanguage());
            String jsonStr = new Gson().toJson(result);
            detectInfo.setJson(jsonStr);
            VisionLog.info(TAG, "language detect result is :" + result.getLanguage());
        }
    }

    /**
     * Adds a retry counter to DetectRequest so the count travels with the request through repeated
     * detect calls; detectLanguage creates a new one per call, so each call starts at 0.
     */
    private static class TransDetectRequest extends DetectRequest {
        private int reTryCount = 0;

        public int getReTryCount() {
            return reTryCount;
        }

        public void setReTryCount(int reTryCount) {
            this.reTryCount = reTryCount;
        }
    }

    /**
     * Returns true and sets addressLevel when the entity is judged fuzzy or invalid, false
     * otherwise. A usable name (non-empty and not the literal 无) is fuzzy when the address
     * contains it and the NLU service classifies the address as otherLocation, or else when the
     * name itself is classified so. With no usable name and no usable address the entity is
     * Invalid without any NLU call; with only an address, the address is classified.
     */
    private boolean checkFuzzyOrInvalidAddress(LocationEntity locationEntity) {
        String name = locationEntity.getName();
        String address = locationEntity.getAddress();
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, "无")) {
            if (!TextUtils.isEmpty(address) && !TextUtils.equals(address, "无")
                    && address.contains(name) && isOtherLocation(address)) {
                locationEntity.setAddressLevel("Fuzzy");
                return true;
            } else if (isOtherLocation(name)) {
                locationEntity.setAddressLevel("Fuzzy");
                return true;
            }
        } else if (TextUtils.isEmpty(address) || TextUtils.equals(address, "无")) {
            locationEntity.setAddressLevel("Invalid");
            return true;
        } else {
            // Only this branch checks the NLU connection; clearing isInit makes the next init()
            // reconnect, and false leaves the entity unmarked.
            if (nluClient == null || !nluClient.hasConnected()) {
                isInit = false;
                return false;
            }
            if (isOtherLocation(address)) {
                locationEntity.setAddressLevel("Fuzzy");
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores null and logs any Throwable, so a finally block that closes two resources still
     * reaches the second one.
     */
    private void closeSilently(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Throwable e) {
            VisionLog.error(TAG, "close fail." +  e.getMessage());
        }
    }

    /**
     * Returns the entries of the second list in order, each given the cover and front-face flags
     * of the first-list face whose rect overlaps it by more than half of the larger of the two
     * areas. processData passes cloud faces first and local faces second, so the output keeps
     * local rects with cloud flags. A first-list face is matched at most once, and unmatched
     * second-list faces keep their own flags.
     */
    private List<FaceData> combineFaceData(List<FaceData> cloudFaceDataList,
                                           List<FaceData> dbFaceDataList) {
        List<FaceData> mergedDataList = new ArrayList<>();
        // Maps face id to area for the first list; the area is one side of the overlap threshold,
        // and entries are removed as they match.
        Map<Integer, Integer> localAreaMap = cloudFaceDataList.stream()
                .collect(Collectors.toMap(FaceData::getFaceId, FaceData::getArea));
        dbFaceDataList.stream().forEach(faceData -> {
            // Converts x, y, width, height into Rect edges: x 10, y 20, width 30, height 40 gives
            // Rect(10, 20, 40, 60) with area 1200.
            int xStart = faceData.getRect().getX();
            int yStart = faceData.getRect().getY();
            int xEnd = faceData.getRect().getWidth() + xStart;
            int yEnd = faceData.getRect().getHeight() + yStart;
            Rect dbRect = new Rect(xStart, yStart, xEnd, yEnd);
            int area = dbRect.width() * dbRect.height();
            Iterator<Map.Entry<Integer, Integer>> areaIterator = localAreaMap.entrySet().iterator();
            while (areaIterator.hasNext()) {
                Map.Entry<Integer, Integer> entry = areaIterator.next();
                int faceId = entry.getKey();
                int workArea = entry.getValue();
                // Looks up the full first-list face for the id to get its rect and flags.
                FaceData localFaceData = cloudFaceDataList.stream()
                        .filter(data -> data.getFaceId() == faceId).findFirst().get();
                int localXStart = localFaceData.getRect().getX();
                int localYStart = localFaceData.getRect().getY();
                int localXEnd = localFaceData.getRect().getWidth() + localXStart;
                int localYEnd = localFaceData.getRect().getHeight() + localYStart;
                Rect localRect = new Rect(localXStart, localYStart, localXEnd, localYEnd);
                // Rect.intersect shrinks overlapRect, a copy of dbRect, to the overlap when the two
                // rects meet, so the product on the next line is the overlap area. A match needs an
                // overlap above half the larger area, halved with integer division: areas 400 and
                // 300 need an overlap of at least 201.
                Rect overlapRect = new Rect(dbRect);
                if (overlapRect.intersect(localRect)
                        && overlapRect.width() * overlapRect.height() > Math.max(workArea, area) / 2) {
                    faceData.setCover(localFaceData.isCover());
                    faceData.setFrontFace(localFaceData.isFrontFace());
                    // Removing the entry stops this face from matching a later second-list face,
                    // and break stops at the first match in map order.
                    areaIterator.remove();
                    break;
                }
            }
            mergedDataList.add(faceData);
        });
        return mergedDataList;
    }

    /**
     * Maps codes from the access layer of IntelligentAccessResponse to result codes, with 101 for
     * any code not listed; used when the body is empty or lacks "data".
     */
    private int convertAccCodeToVisionResultCode(int errorCode) {
        int returnCode;
        if (errorCode == AccessCodeDesc.HAS_NOT_INIT.getCode()) {
            returnCode = 3101;
        } else if (errorCode == AccessCodeDesc.ACCESS_FAILED.getCode()) {
            returnCode = 3103;
        } else if (errorCode == AccessCodeDesc.AUTH_FAILED.getCode()) {
            returnCode = 3102;
        } else if (errorCode == AccessCodeDesc.NET_DISCONNECT.getCode()) {
            returnCode = 3104;
        } else if (errorCode == AccessCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            returnCode = 3106;
        } else {
            returnCode = 101;
        }
        return returnCode;
    }

    /**
     * Exact string match on the cloud error code: "101114001018" gives 1014, and any code not
     * listed gives 101. Callers holding an int convert it with code + "", so only those exact
     * digit strings match.
     */
    private int convertCloudCodeToVisionResultCode(String errorCode) {
        int returnCode;
        switch (errorCode) {
            case "101114001001":
                returnCode = 1001;
                break;

            case "101114001003":
                returnCode = 1003;
                break;

            case "101114001004":
                returnCode = 1004;
                break;

            case "101114001018":
                returnCode = 1014;
                break;

            case "101114001019":
                returnCode = 1015;
                break;

            case "101114001024":
                returnCode = 1016;
                break;

            case "101114001026":
                returnCode = 1017;
                break;

            default:
                returnCode = 101;
                break;
        }
        return returnCode;
    }

    /**
     * Builds a unique-per-millisecond path such as yoyobyside/byside_<millis>.jpg under the app's
     * external documents directory. mkdir's result is ignored because it returns false when the
     * folder already exists; the file itself is created later by the FileOutputStream.
     */
    public static File createTempFile(Context context) {
        File mCloudHelperImgPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        VisionLog.debug(TAG, "dir: " + mCloudHelperImgPath);
        File yoyoPath = new File(mCloudHelperImgPath, "yoyobyside");
        yoyoPath.mkdir();
        VisionLog.debug(TAG, "create tmp img path: " + yoyoPath);
        String fileName = "byside_" + System.currentTimeMillis();
        return new File(yoyoPath, fileName + ".jpg");
    }

    /**
     * Runs on the executor. The detector returns rects in the coordinates of the bitmap it was
     * given, so each edge is multiplied by scale to return to the original image: scale 1.125
     * turns left 100 into 112. Returns an empty list when the detector is absent, fails or finds
     * nothing.
     */
    private List<FaceData> faceDetect(Bitmap inputBitmap, float scale) {
        List<FaceData> faceDataList = new ArrayList<>();
        if (faceDetector != null) {
            VisionResult<List<Face>> result =
                    faceDetector.detect(VisionImage.fromBitmap(inputBitmap), null, featureList, new HashMap<Object, Object>());
            // A successful call with no faces yields an empty list without logging; only a
            // non-zero code is logged.
            if (result.getResultCode() == 0 && result.getResult() != null && !result.getResult().isEmpty()) {
                result.getResult().stream().forEach(face -> {
                    int left = (int) (face.getRectFaceRect().left * scale);
                    int top = (int) (face.getRectFaceRect().top * scale);
                    int right = (int) (face.getRectFaceRect().right * scale);
                    int bottom = (int) (face.getRectFaceRect().bottom * scale);
                    face.setFaceRect(new Rect(left, top, right, bottom));
                    VisionLog.info(TAG, "eyeStatus: " + face.getEyesStatus());
                    faceDataList.add(new FaceData(face));
                });
            } else if (result.getResultCode() != 0) {
                VisionLog.error(TAG, "face detect error: " + result.getResultCode());
            }
        }
        // A scale other than 1 means the bitmap is a resized copy made for this request, not the
        // caller's image, so it is recycled here once detection is done.
        if (scale != 1.0f) {
            inputBitmap.recycle();
        }
        return faceDataList;
    }

    /**
     * Builds a landmark carrying both a truncated integer point and the exact float point: x 12.7
     * gives Point x 12 and PointF x 12.7.
     */
    private Face.FaceLandmark generateFiveFaceLandMark(int landmarkType, float x, float y) {
        Point position = new Point((int) x, (int) y);
        PointF positionF = new PointF(x, y);
        return new Face.FaceLandmark(landmarkType, position, positionF);
    }

    /**
     * Writes the bitmap as a JPEG at quality 95, downscaling first when large and re-encoding at
     * 90 into a new file when the result exceeds 2 MiB. Returns a one-file list, the scale as
     * original size over uploaded size (1 when not resized) and the bitmap that was encoded, which
     * is a resized copy when scale is above 1. Callers delete the file after the upload.
     */
    private CloudFileInfo getCloudInputFileList(Bitmap inputBitmap) {
        // create temp file
        File mCloudHelperImgPath = createTempFile(context);
        List<File> inputFileList = new ArrayList<>();
        File tempFile = mCloudHelperImgPath;
        // Stays 1.0 unless a resize branch runs; callers and faceDetect test scale != 1.0f to tell
        // whether the bitmap is a copy.
        float scale = 1.0f;
        // create uploading temp file
        try (FileOutputStream resizingOutputStream = new FileOutputStream(mCloudHelperImgPath)) {
            VisionLog.debug(TAG, "file: " + mCloudHelperImgPath);
            // 按960缩放图片，以质量95压缩
            if (inputBitmap.getWidth() > 960 || inputBitmap.getHeight() > 960) {
                int width = inputBitmap.getWidth();
                int height = inputBitmap.getHeight();
                int maxImgSize = 960;
                // 1920x1080 takes this branch: scale 1.125, target 1706x960. Portrait 1080x1920
                // takes the next branch: 960x1706. 2000x500 also takes the next branch: scale
                // about 2.083, 960x240. 500x2000 matches neither, so scale stays 1 and the image
                // is uploaded at full size. When both sides exceed 960 the shorter side becomes
                // 960.
                if (width > height && height > maxImgSize) {
                    scale = (float) height / (float) maxImgSize;
                    width = (int) (width / scale);
                    height = maxImgSize;
                } else if (width > maxImgSize) {
                    scale = (float) width / (float) maxImgSize;
                    height = (int) (height / scale);
                    width = maxImgSize;
                }
                // Either branch divides a side larger than 960 by 960, so scale is above 1
                // whenever a branch ran; resizing happens only then.
                if (scale > 1) {
                    inputBitmap = BitmapUtils.resizeByOpencv(inputBitmap, width, height);
                }
            }
            // When resizing returns null nothing is compressed, and the empty file opened by the
            // stream is still returned together with the raised scale.
            if (inputBitmap == null) {
                VisionLog.error(TAG, "resize bitmap return null");
            } else {
                inputBitmap.compress(Bitmap.CompressFormat.JPEG, 95, resizingOutputStream);
                // 2 * 1024 * 1024 is 2,097,152 bytes. The oversized file is deleted and the bitmap
                // is encoded again at quality 90 into a new timestamped file, and tempFile is
                // updated so the list holds the smaller file.
                if (tempFile != null && mCloudHelperImgPath.exists() && mCloudHelperImgPath.length() > 2 * 1024 * 1024) {
                    mCloudHelperImgPath.delete();
                    mCloudHelperImgPath = createTempFile(context);
                    tempFile = mCloudHelperImgPath;
                    try (FileOutputStream compressOutputStream = new FileOutputStream(mCloudHelperImgPath)) {
                        inputBitmap.compress(Bitmap.CompressFormat.JPEG, 90, compressOutputStream);
                    } catch (IOException e) {
                        VisionLog.error(TAG, "getCloudInputFileList ex:");
                    }
                }
            }
        } catch (IOException e) {
            VisionLog.error(TAG, "getCloudInputFileList ex: " + e.getMessage());
        }
        // The file is added even after an IOException, so the list always has exactly one entry
        // and callers can use get(0).
        inputFileList.add(tempFile);

        return new CloudFileInfo(inputFileList, scale, inputBitmap);
    }

    /**
     * With isFullData in DEFAULT mode the JSON carries requestId, text when present,
     * multimodalFlag and excludeAlgo; otherwise it carries requestType "address" with
     * maximumAddressNum from getRequestAddressMaxCnt, or requestType "yoyobyside". On
     * JSONException the keys added so far are still returned.
     */
    private String getCloudMetaData(MultimodalUnderstandingParam multimodalUnderstandingParam, boolean isFullData) {
        String text = null;
        JSONObject metaData = new JSONObject();
        try {
            String requestId = multimodalUnderstandingParam.getRequestId();
            VisionLog.info(TAG, "requestId: " + requestId);
            metaData.put("requestId", requestId);
            // Only the first upload in requestAsync asks for full data; excludeAlgo then holds
            // "ocr" when gallery text was found.
            if (isFullData
                    && multimodalUnderstandingParam.getRequestMode() == MultimodalUnderstandingParam.RequestMode.DEFAULT) {
                text = multimodalUnderstandingParam.getText();
                if (!TextUtils.isEmpty(text)) {
                    metaData.put("text", text);
                }
                metaData.put("multimodalFlag", multimodalUnderstandingParam.isMultimodalFlag());
                if (multimodalUnderstandingParam.getExcludeAlgoList() != null) {
                    JSONArray jsonArray = new JSONArray();
                    List<String> exculdeAlgoList = multimodalUnderstandingParam.getExcludeAlgoList();
                    exculdeAlgoList.forEach(algo -> jsonArray.put(algo));
                    metaData.put("excludeAlgo", jsonArray);
                }
            } else {
                // requestMultiModalData and the address query both pass false, so those requests
                // carry requestType and no text.
                if (multimodalUnderstandingParam.getRequestType() == MultimodalUnderstandingParam.RequestType.ADDRESS) {
                    metaData.put("requestType", "address");
                    metaData.put("maximumAddressNum", multimodalUnderstandingParam.getRequestAddressMaxCnt());
                } else {
                    metaData.put("requestType", "yoyobyside");
                }
            }
        } catch (JSONException e) {
            VisionLog.error(TAG, "getCloudMetaData ex: " + e.getMessage());
        }
        return metaData.toString();
    }

    /**
     * Hand-built JSON used by request(), with each value escaped by JSONObject.quote; empty
     * imageUrl and text are left out. requestId r1 with text hi gives
     * {"requestId":"r1","text":"hi"}.
     */
    private String getCloudMetaData(String requestId, String imageUrl, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\"requestId\":").append(JSONObject.quote(requestId));
        if (!TextUtils.isEmpty(imageUrl)) {
            sb.append(",\"imageUrl\":").append(JSONObject.quote(imageUrl));
        }
        if (!TextUtils.isEmpty(text)) {
            sb.append(",\"text\":").append(JSONObject.quote(text));
        }
        sb.append("}");
        return sb.toString();
    }

    private CvDbData getCvDbData(String imageUrl) {
        CvDbData cvDbData = null;
        Optional<String> mediaId = Optional.ofNullable(imageUrl)
                .filter(url -> url.startsWith("content://") && url.lastIndexOf('/') >= 0)
                .map(url -> url.substring(url.lastIndexOf('/') + 1));
        String mediaIdStr = mediaId.orElse(null);
        if (!TextUtils.isEmpty(mediaIdStr)) {
            cvDbData = new CvDbData();
            String hash = null;
            Cursor cursor = null;
            int width = 0;
            int height = 0;
            try {
                cursor = context.getContentResolver().query(MMUnderstandConstant.GALLERY_MEDIA_URI,
                        MMUnderstandConstant.MEDIA_PROJECTION, "local_media_id = ?", new String[] {mediaIdStr}, null);
                if (cursor != null && cursor.moveToNext()) {
                    hash = cursor.getString(cursor.getColumnIndex("hash"));
                    width = cursor.getInt(cursor.getColumnIndex("width"));
                    height = cursor.getInt(cursor.getColumnIndex("height"));
                }
                // Without a hash no OCR or face lookup is made, and an empty CvDbData is returned.
                if (!TextUtils.isEmpty(hash)) {
                    VisionLog.info(TAG, "DbData hash: " + hash);
                    Text text = getOcrText(hash);
                    // getOcrText returns an empty Text when nothing is found, so only non-empty
                    // text is stored; requestAsync relies on getText() being null to keep cloud
                    // OCR enabled.
                    if (!TextUtils.isEmpty(text.getValue())) {
                        VisionLog.info(TAG, "DbData text length: " + text.getValue().length());
                        cvDbData.setText(text);
                    }
                    List<FaceData> faceDataList = getFaceList(hash, width, height);
                    if (!faceDataList.isEmpty()) {
                        VisionLog.info(TAG, "DbData faceDataList size: " + faceDataList.size());
                        cvDbData.setFaceDataList(faceDataList);
                    }
                }
            } catch (SQLiteException | IllegalArgumentException e) {
                VisionLog.error(TAG, "face cursor SQLiteException: " + e.getMessage());
            } finally {
                closeSilently(cursor);
            }
        }
        return cvDbData;
    }

    /**
     * Serializes a MultimodalResponse with the given code and message and an empty object as data.
     */
    private String getErrorResponse(int code, String msg) {
        MultimodalResponse errorResponse = new MultimodalResponse(code, msg, new Object());
        return GsonUtil.toJson(errorResponse);
    }

    /**
     * Fresh bundle per detect call with DNS and connect timeouts given as the string 3000.
     */
    private Bundle getExtraConfig() {
        Bundle bundle = new Bundle();
        final String dnsTimeOut = "3000";
        final String connectTimeOut = "3000";
        bundle.putString("dns_timeout", dnsTimeOut);
        bundle.putString("connect_timeout", connectTimeOut);
        return bundle;
    }

    /**
     * Reads every face row for the hash and converts the stored fractions into pixels of the
     * original image: scale_x 0.25 with width 4000 gives x 1000. The rects therefore share a
     * coordinate frame with restored cloud rects. Any exception ends the read and returns the
     * faces collected so far.
     */
    private List<FaceData> getFaceList(String hash, int width, int height) {
        Cursor faceCursor = null;
        List<FaceData> faceDataList = new ArrayList<>();
        try {
            faceCursor = context.getContentResolver().query(MMUnderstandConstant.FACE_URI,
                    MMUnderstandConstant.FACE_PROJECTION, "hash = ?", new String[] {hash}, null);
            if (faceCursor != null) {
                int faceIdIndex = faceCursor.getColumnIndex("face_id");
                int scaleXIndex = faceCursor.getColumnIndex("scale_x");
                int scaleYIndex = faceCursor.getColumnIndex("scale_y");
                int scaleWidthIndex = faceCursor.getColumnIndex("scale_width");
                int scaleHeightIndex = faceCursor.getColumnIndex("scale_height");
                int yawIndex = faceCursor.getColumnIndex("yaw");
                int pitchIndex = faceCursor.getColumnIndex("pitch");
                int rollIndex = faceCursor.getColumnIndex("roll");
                int genderIndex = faceCursor.getColumnIndex("gender");
                int eyesScoreIndex = faceCursor.getColumnIndex("eyes_state");
                while (faceCursor.moveToNext()) {
                    int faceId = faceCursor.getInt(faceIdIndex);
                    float scaleX = faceCursor.getFloat(scaleXIndex);
                    float scaleY = faceCursor.getFloat(scaleYIndex);
                    float scaleWidth = faceCursor.getFloat(scaleWidthIndex);
                    float scaleHeight = faceCursor.getFloat(scaleHeightIndex);
                    com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Rect rect =
                            new com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Rect((int) (scaleX * width),
                            (int) (scaleY * height), (int) (scaleWidth * width),
                            (int) (scaleHeight * height));
                    float yaw = faceCursor.getFloat(yawIndex);
                    float pitch = faceCursor.getFloat(pitchIndex);
                    float roll = faceCursor.getFloat(rollIndex);
                    int gender = faceCursor.getInt(genderIndex);
                    // getEyeState returns null unless the blob holds exactly three entries; then
                    // rightEye stays 0 and the pose angles are not set.
                    ArrayList<Integer> eyesState = getEyeState(faceCursor.getBlob(eyesScoreIndex));
                    int rightEye = 0;
                    final int eyeStatusScale = 2;
                    if (eyesState != null) {
                        rightEye = eyesState.get(eyeStatusScale);
                    }
                    FaceData faceData = new FaceData(rect, faceId, gender);
                    // Yaw, pitch and roll are copied only when the third entry of the eye-state
                    // list equals 1.
                    if (rightEye == 1) {
                        faceData.setYaw(yaw);
                        faceData.setPitch(pitch);
                        faceData.setRoll(roll);
                    }
                    faceDataList.add(faceData);
                }
            }
        } catch (Exception e) {
            VisionLog.error(TAG, "face query SQLiteException: " + e.getMessage());
        } finally {
            closeSilently(faceCursor);
        }

        return faceDataList;
    }

    /**
     * Double-checked locking: only the first call's context and extraInfo are used, and later
     * arguments are ignored.
     */
    public static UnderstandHelper getInstance(Context context, Map<Object, Object> extraInfo) {
        if (instance == null) {
            synchronized (UnderstandHelper.class) {
                if (instance == null) {
                    instance = new UnderstandHelper(context, extraInfo);
                }
            }
        }
        return instance;
    }

    /**
     * PKI-authenticated request context with the given path, the param's timeout and the
     * dataPlatformGateway gateway. Package pkg with businessName biz gives the header value
     * yoyo_multimodal:pkg:biz.
     */
    private IntelligentAccessContext getIntellAccContext(MultimodalUnderstandingParam param,
                                                         String keyPath) {
        Map<String, String> headrs = new LinkedHashMap<>();
        headrs.put(X_BETA_FLAG, getLogType());
        headrs.put("business-call-details", "yoyo_multimodal:" + context.getPackageName()
                + ":" + businessName);
        IntelligentAccessContext.Builder builder =
                new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI)
                        .setPath(keyPath) // 配置路径
                        .setTimeOut(param.getTimeOut()) // 配置超时时间
                        .setRequestGateWay("dataPlatformGateway") // 选择使用的网关
                        .setHeaders(headrs); // 配置自定义header头
        // AuthV2 is switched on only when the anti-replay manager reports support; request()
        // repeats the same check for its own builder.
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            builder.setIsAuthV2(true);
        }
        return builder.build();
    }

    /**
     * Reads ro.logsystem.usertype on every call, with "0" when the property is unset.
     */
    private String getLogType() {
        String type = "0";
        String userType = SystemPropertiesEx.get("ro.logsystem.usertype", "0");
        if (OVERSEA_LOG_TYPE.equals(userType) || CHINA_LOG_TYPE.equals(userType)) {
            type = LOG_TYPE;
        }
        VisionLog.info(TAG, "usertype: " + userType);
        VisionLog.info(TAG, "logType: " + type);
        return type;
    }

    /**
     * Reads magic_text for the hash, Base64-decodes and inflates it with unzipBase64, parses it as
     * MagicTextData and takes the text from its OCR data. A missing row, failed parse, null OCR
     * data or any exception leaves the new empty Text as the result.
     */
    private Text getOcrText(String hash) {
        Cursor ocrCursor = null;
        Text text = new Text();
        try {
            ocrCursor = context.getContentResolver().query(MMUnderstandConstant.T_OCR_RESULT_URI,
                    MMUnderstandConstant.OCR_PROJECTION, "hash = ?", new String[] {hash}, null);
            if (ocrCursor != null && ocrCursor.moveToNext()) {
                String magicResult = ocrCursor.getString(ocrCursor.getColumnIndex("magic_text"));
                Optional<MagicTextData> magicTextOptional =
                        GsonUtil.fromJson(unzipBase64(magicResult), MagicTextData.class);
                if (magicTextOptional.isPresent() && magicTextOptional.get().getOcrData() != null) {
                    text = magicTextOptional.get().getOcrData().getText();
                }
            }
        } catch (Exception e) {
            VisionLog.error(TAG, "text query SQLiteException: " + e.getMessage());
        } finally {
            closeSilently(ocrCursor);
        }
        return text;
    }

    /**
     * Maps auth codes to result codes and, as a side effect, marks the helper initialized on
     * success; any code not listed gives 3101, the same code init() returns for a null auth
     * response.
     */
    private int getVisionResultCode(int errorCode) {
        if (errorCode == AuthCodeDesc.AUTH_SUCCESS.getCode()) {
            isInit = true;
            return 0;
        } else if (errorCode == AuthCodeDesc.AUTH_FAILED.getCode()) {
            return 3001;
        } else if (errorCode == AuthCodeDesc.NET_DISCONNECT.getCode()) {
            return 3003;
        } else if (errorCode == AuthCodeDesc.GET_CERT_FAILED_OF_PKI.getCode()) {
            return 3005;
        } else {
            return 3101;
        }
    }

    /**
     * Used when the cloud gave no face coordinates: the local faces become the coordinates, and
     * cover detection is reported as not run.
     */
    private void handleCloudFaceError(List<FaceData> localFaceList, CloudFace cloudFace,
                                      MultimodalResultParsed multimodalResultParsed) {
        cloudFace.setFaceCoordinates(localFaceList);
        // 如果人脸识别算法调用失败，设置遮挡检测算法调用结果为false
        cloudFace.setHasCoverDetect(false);
        multimodalResultParsed.setFace(cloudFace);
    }

    /**
     * Gson reads untyped list items as LinkedTreeMap, so each location value is rebuilt as a
     * LocationEntity and checked. The list slot is replaced only when the check marks it, so
     * unmarked values stay as maps and gain no addressLevel. Other entity types are untouched, and
     * the list is changed in place, so callers see the result in the same list.
     */
    private void handleEntities(List<Entity> entities) {
        if (entities != null) {
            for (Entity entity : entities) {
                String type = entity.getType();
                VisionLog.info(TAG, "entity type: " + type);
                if (TextUtils.equals(type, "location")) {
                    List<Object> values = entity.getValues();
                    if (values != null) {
                        VisionLog.info(TAG, "locationEntity size: " + values.size());
                        for (int i = 0; i < values.size(); i++) {
                            LocationEntity locationEntity = new LocationEntity();
                            LinkedTreeMap<Object, Object> locationMap =
                                    (LinkedTreeMap<Object, Object>) values.get(i);
                            locationEntity.setName((String) locationMap.get("name"));
                            locationEntity.setType((String) locationMap.get("type"));
                            locationEntity.setAddress((String) locationMap.get("address"));
                            boolean checkResult = checkFuzzyOrInvalidAddress(locationEntity);
                            if (checkResult) {
                                VisionLog.info(TAG, "check fuzzy result is true.");
                                values.set(i, locationEntity);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The response must be present, which both callers check. The callback gets the cloud message
     * and the mapped code, while the report carries the raw cloud code.
     */
    private void handleFailedError(MultimodalUnderstandingParam param,
                                   MultimodalUnderstandingCallBack callBack, int code,
                                   Optional<MultimodalResponse> response, long startTime) {
        VisionLog.error(TAG, "response error: " + response.get());
        int visionResultCode = convertCloudCodeToVisionResultCode(code + "");
        callBack.onResult(response.get().getMessage(), visionResultCode);
        reportToCloud(param, code, startTime);
    }

    /**
     * Handles a non-empty body without "data". The code comes from the body's code field, falling
     * back to 101114001024 when the body is not JSON or has no code. A body
     * {"code":"101114001019"} gives 1015, and the fallback gives 1016. The callback receives the
     * raw body.
     */
    private void handleInvalidResponse(MultimodalUnderstandingParam param,
                                       MultimodalUnderstandingCallBack callBack,
                                       String responseBody, long startTime) {
        String defaultErrorCode = "101114001024";
        String code = Optional.ofNullable(responseBody)
                .map(UnderstandHelper::parseJson)
                .filter(json -> json.has("code") && !json.get("code").isJsonNull())
                .map(json -> json.get("code").getAsString()).orElse(defaultErrorCode);
        VisionLog.error(TAG, "response error: " + responseBody);
        int intCode = convertCloudCodeToVisionResultCode(code);
        callBack.onResult(responseBody, intCode);
        reportToCloud(param, intCode, startTime);
    }

    /**
     * Maps the access-layer code and calls back with a fixed message; no report is sent for this
     * case.
     */
    private void handleResponseEmpty(MultimodalUnderstandingCallBack callBack,
                                     IntelligentAccessResponse accessResponse) {
        int code = accessResponse.getCode();
        VisionLog.error(TAG, "response is empty");
        int visionResultCode = convertAccCodeToVisionResultCode(code);
        callBack.onResult("response is empty", visionResultCode);
    }

    /**
     * Handles a body that contains "data" but that Gson could not read as MultimodalResponse. The
     * code comes from the JSON code field, or -1 when it is absent; a body that is not JSON gives
     * -1 with no report.
     */
    private void handleResponseError(MultimodalUnderstandingParam param,
                                     MultimodalUnderstandingCallBack callBack,
                                     String responseBody, long startTime) {
        VisionLog.error(TAG, "responseBody: " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int code = jsonObject.optInt("code", -1);
            callBack.onResult(responseBody, code);
            reportToCloud(param, code, startTime);
        } catch (JSONException ex) {
            VisionLog.error(TAG, "JSONException: ");
            callBack.onResult(responseBody, -1);
        }
    }

    /**
     * The feature list is built only while empty, so abilities are queried once after basic face
     * detection is found supported, and on every init() otherwise. The poster and RGA features are
     * added only alongside basic face detection. A client is created when none exists and the list
     * is not empty; close() clears it so the next init() creates a new one.
     */
    private void initFaceDetector() {
        if (featureList.isEmpty()) {
            Map<String, FeatureAbility> abilityMap = FaceDetector.getAbility(context);
            FeatureAbility featureAbility = FeatureAbility.UN_SUPPORT;
            FeatureAbility support = FeatureAbility.SUPPORT;
            if (abilityMap.getOrDefault("face_detect_feature", featureAbility) == support) {
                featureList.add("face_detect_feature");
                if (abilityMap.getOrDefault("face_poster_detect_feature", featureAbility)
                        == support) {
                    featureList.add("face_poster_detect_feature");
                }
                if (abilityMap.getOrDefault("face_attribute_RGA_detect_feature", featureAbility)
                        == support) {
                    featureList.add("face_attribute_RGA_detect_feature");
                }
            }
        }
        if (faceDetector == null && !featureList.isEmpty()) {
            Map<Object, Object> extraInfoMap = new HashMap<>();
            extraInfoMap.put("businessName", businessName);
            faceDetector = FaceDetector.getClient(context, keepAliveTime,
                    businessName, featureList, extraInfoMap);
            if (faceDetector != null) {
                faceDetector.open();
            }
        }
    }

    /**
     * Creates a client when none exists or it has lost its connection; the init result is only
     * logged, so the connection completes asynchronously and hasConnected is checked later by
     * checkFuzzyOrInvalidAddress.
     */
    private void initNlu() {
        if (nluClient == null || !nluClient.hasConnected()) {
            nluClient = new NluServiceClient();
            nluClient.init(context, (code, msg) -> {
                VisionLog.info(TAG, "nlu init code: " + code);
            });
        }
    }

    /**
     * Runs only while no translation client exists; the callback creates it on code 0, and until
     * then detectLanguage returns empty.
     */
    private void initVoiceKit() {
        if (langDetect == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("initToken", false);
            VoiceKit.getInstance().init(context, bundle, (code, msg) -> {
                if (code == 0) {
                    langDetect = VoiceKit.getInstance().createTextTranslation(null);
                }
                VisionLog.info(TAG, "VoiceKit init, code " + code + ", msg " + msg);
            });
        }
    }

    /**
     * Runs on the executor. Only the PRIVACY_CODING scope is requested, and true means the
     * detector returned that type; processData uses the result to decide whether the chat scene
     * type is kept.
     */
    private boolean isChatType(Bitmap inputBitmap) {
        VisionLog.info(TAG, "start isChatType");
        if (visionServiceDetector == null) {
            return false;
        }
        VisionImage visionImage = VisionImage.fromBitmap(inputBitmap);
        Configuration configuration =
                Configuration.newBuilder().addScope(ServiceType.PRIVACY_CODING).build();
        List<ServiceType> typeList = visionServiceDetector.detect(visionImage, configuration);
        VisionLog.info(TAG, "typeList: " + typeList);
        return typeList.contains(ServiceType.PRIVACY_CODING);
    }

    /**
     * Sends {"text": results, "dstType": "location"} to the NLU client. Returns true only when the
     * reply has code 0 and its first data.location item has type otherLocation and a coreLocation
     * without an extend key; an empty location array, any other type or a null reply gives false.
     */
    private boolean isOtherLocation(String results) {
        try {
            JSONObject request = new JSONObject();
            request.put("text", results);
            request.put("dstType", "location");
            String response = nluClient.extractInformation(request.toString());
            if (response != null) {
                JsonObject result = Optional.ofNullable(response)
                        .map(UnderstandHelper::parseJson)
                        .filter(json -> json.get("code").getAsNumber().intValue() == 0)
                        .map(json -> json.getAsJsonObject("data"))
                        .map(json -> json.getAsJsonArray("location"))
                        .map(json -> json.size() > 0 ? json.get(0).getAsJsonObject() : null)
                        .filter(json -> TextUtils.equals(json.get("type").getAsString(), "otherLocation"))
                        .map(json -> json.getAsJsonObject("coreLocation"))
                        .filter(json -> !json.has("extend"))
                        .orElse(null);
                return result != null;
            }
        } catch (JSONException e) {
            VisionLog.error(TAG, "json op ex");
        }
        return false;
    }

    /**
     * Returns null for an empty string, malformed JSON or JSON that is not an object: "[1]" makes
     * getAsJsonObject throw IllegalStateException, which is caught.
     */
    private static JsonObject parseJson(String json) {
        JsonObject jsonObject = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            jsonObject = JsonParser.parseString(json).getAsJsonObject();
        } catch (IllegalStateException | JsonParseException e) {
            VisionLog.error(TAG, "parseJson err");
        }
        return jsonObject;
    }

    /**
     * Edits multimodalResult in place, builds MultimodalResultParsed from it and stores that as
     * the data of the response wrapper, which the caller then serializes. Steps run in order:
     * scene filtering, entity checks, object rect restoring, face merging, then OCR text and its
     * language.
     */
    private void processData(MultimodalResult multimodalResult,
                             Optional<MultimodalResponse> multiModalResult, float scale,
                             List<FaceData> localFaceList,
                             Text dbOcrText, boolean isChatType) {
        Scene newScene = multimodalResult.getScenes();
        // The chat type is dropped unless the local check confirmed it; request() always passes
        // false, so the chat type never survives there.
        Optional.ofNullable(newScene)
                .map(Scene::getTypes)
                .filter(types -> types.contains("chat") && !isChatType)
                .ifPresent(types -> {
                    types.remove("chat");
                    newScene.setTypes(types);
                });

        List<Entity> entities = multimodalResult.getEntities();
        if (entities != null) {
            handleEntities(entities);
        }
        // Object rects are restored only when the image was scaled; face rects below are restored
        // every time, which leaves them unchanged at scale 1.
        List<ObjectEntity> objectEntities = multimodalResult.getObjects();
        if (objectEntities != null && scale != 1.0f) {
            for (ObjectEntity objectEntity : objectEntities) {
                com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Rect objectRect = objectEntity.getRect();
                restoreRect(objectRect, scale);
            }
        }
        MultimodalResultParsed multimodalResultParsed =
                new MultimodalResultParsed(multimodalResult);
        CloudFace cloudFace = multimodalResult.getFace();
        if (cloudFace != null) {
            List<FaceData> faceCoordinates = cloudFace.getFaceCoordinates();
            if (faceCoordinates != null && !faceCoordinates.isEmpty()) {
                VisionLog.info(TAG, "faces size: " + faceCoordinates.size());
                for (FaceData faceData : faceCoordinates) {
                    restoreRect(faceData.getRect(), scale);
                }
                // All rects are in original-image coordinates by now, so the merge keeps the local
                // faces' rects with the cloud cover and front-face flags.
                if (localFaceList != null && !localFaceList.isEmpty()) {
                    faceCoordinates = combineFaceData(faceCoordinates, localFaceList);
                    cloudFace.setFaceCoordinates(faceCoordinates);
                }
                multimodalResultParsed.setFace(cloudFace);
            } else if (localFaceList != null && !localFaceList.isEmpty()) {
                handleCloudFaceError(localFaceList, cloudFace, multimodalResultParsed);
            }

        } else if (localFaceList != null && !localFaceList.isEmpty()) {
            // No face object came from the cloud, so a new one is built around the local faces.
            cloudFace = new CloudFace();
            handleCloudFaceError(localFaceList, cloudFace, multimodalResultParsed);
        }
        // Gallery text takes precedence. Otherwise the cloud OCR strings are parsed with the same
        // scale, so text positions map back to the original image.
        if (dbOcrText != null) {
            setOcrText(dbOcrText, multimodalResultParsed);
        } else {
            List<String> ocrTexts = multimodalResult.getOcrTexts();
            if (ocrTexts != null && ocrTexts.size() > 0) {
                OcrParser ocrParser = new OcrParser(scale);
                String[] textCartView = ocrTexts.toArray(new String[ocrTexts.size()]);
                Text text = ocrParser.parseOcrResult(textCartView);
                setOcrText(text, multimodalResultParsed);
            }
        }
        // Callers call this only after checking that the wrapper is present.
        multiModalResult.get().setData(multimodalResultParsed);
    }

    /**
     * Reports the step name "request", the code and the milliseconds elapsed since startTime.
     */
    private void reportToCloud(MultimodalUnderstandingParam param, int code, long startTime) {
        MultiModalUnderstandReport cloudReport = new MultiModalUnderstandReport(businessName,
                context.getPackageName(), param.getRequestId(), "request",
                String.valueOf(code), System.currentTimeMillis() - startTime);
        cloudReport.reportToCloud(context, MultiModalUnderstandReportContext.getReportId());
    }

    /**
     * Second stage of requestAsync: a blocking query to the multimodal endpoint, then waiting on
     * the background tasks, then processData with the gallery OCR text and the chat result. On
     * success the callback receives the processed JSON with code 0.
     */
    private void requestMultiModalData(MultimodalUnderstandingParam param,
                                       MultimodalUnderstandingCallBack cb,
                                       float scale, Future<List<FaceData>> cloudFaceDetectFuture,
                                       CvDbData cvDbData, Future<Boolean> isChatType) {
        long beginTime = System.currentTimeMillis();
        String metaData = getCloudMetaData(param, false);
        String keyPath = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/multimodal";
        IntelligentAccessContext context2 = getIntellAccContext(param, keyPath);
        IntelligentAccessResponse response2 = IntelligentAccessService.getInstance()
                .requestSync(context2, metaData);
        List<FaceData> localFaceList = null;
        boolean isChat = false;
        // The futures are read only after the cloud call returns, so each task has had the whole
        // call plus up to one second more; a timeout or failure leaves isChat false and no local
        // faces.
        if (isChatType != null) {
            try {
                isChat = isChatType.get(1000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                VisionLog.error(TAG, "get check chat type result error" + e.getMessage());
            }
        }
        if (cloudFaceDetectFuture != null) {
            try {
                localFaceList = cloudFaceDetectFuture.get(1000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                VisionLog.error(TAG, "face detect error");
                localFaceList = null;
            }
        } else if (cvDbData != null && cvDbData.getFaceDataList() != null) {
            // Gallery faces are used only when no face-detection task exists, which requestAsync
            // arranges when the gallery already has faces or when the submit was rejected.
            localFaceList = cvDbData.getFaceDataList();
        }
        String responseBody = response2.getResponseBody();
        if (TextUtils.isEmpty(responseBody)) {
            VisionLog.error(TAG, "response: " + responseBody);
            handleResponseEmpty(cb, response2);
        } else if (responseBody.contains("data")) {
            Optional<MultimodalResponse> multiModalResult = GsonUtil.fromJson(responseBody,
                    MultimodalResponse.class);
            if (multiModalResult.isPresent()) {
                int code = multiModalResult.get().getCode();
                if (code == 0) {
                    Optional<MultimodalResult> resultOptional = GsonUtil.fromJson(
                            GsonUtil.toJson(multiModalResult.get().getData()),
                            MultimodalResult.class);
                    if (resultOptional.isPresent()) {
                        Text dbOcrText = null;
                        if (cvDbData != null) {
                            dbOcrText = cvDbData.getText();
                        }
                        processData(resultOptional.get(), multiModalResult, scale, localFaceList, dbOcrText, isChat);
                        String response = GsonUtil.toJson(multiModalResult.get());
                        cb.onResult(response, 0);
                        reportToCloud(param, code, beginTime);
                    }
                } else {
                    handleFailedError(param, cb, code, multiModalResult, beginTime);
                }
            } else {
                handleResponseError(param, cb, responseBody, beginTime);
            }
        } else {
            handleInvalidResponse(param, cb, responseBody, beginTime);
        }
    }

    /**
     * Multiplies each field by scale and truncates: x 100 at scale 1.125 becomes 112.
     */
    private void restoreRect(com.hihonor.mcs.intelligence.visionkit.api.cloud.response.Rect rect, float scale) {
        rect.setX((int) (rect.getX() * scale));
        rect.setY((int) (rect.getY() * scale));
        rect.setWidth((int) (rect.getWidth() * scale));
        rect.setHeight((int) (rect.getHeight() * scale));
    }

    /**
     * Language detection blocks for up to one second; the language is set only when non-empty,
     * while the text is always stored.
     */
    private void setOcrText(Text dbOcrText, MultimodalResultParsed multimodalResultParsed) {
        Optional<DetectInfo> detectInfoOb = detectLanguage(dbOcrText.getValue());
        if (detectInfoOb.isPresent()) {
            String language = detectInfoOb.get().getLanguage();
            if (!TextUtils.isEmpty(language)) {
                multimodalResultParsed.setLanguage(language);
            }
        }
        VisionLog.info(TAG, "text length: " + dbOcrText.getValue().length());
        multimodalResultParsed.setOcrTexts(dbOcrText);
    }

    /**
     * Base64-decodes the string, inflates the zlib data and reads the result as UTF-8. Returns
     * null for null or empty input and when decoding or inflating fails.
     */
    private String unzipBase64(String textContent) {
        if (textContent == null || "".equals(textContent)) {
            return null;
        }
        ByteArrayOutputStream baostream = null;
        InflaterOutputStream ouStream = null;
        String resultString = null;
        try {
            baostream = new ByteArrayOutputStream();
            ouStream = new InflaterOutputStream(baostream);
            byte[] result = decoder.decode(textContent);
            ouStream.write(result);
            // finish() writes out the remaining inflated bytes before the buffer is read; without
            // it the last part of the text could be missing.
            ouStream.finish();
            ouStream.flush();
            resultString = new String(baostream.toByteArray(), "UTF-8");
        } catch (IllegalArgumentException e) {
            VisionLog.error(TAG, "decode fail: " + e);
        } catch (IOException e) {
            VisionLog.error(TAG, "unzip fail: " + e);
        } finally {
            closeSilently(baostream);
            closeSilently(ouStream);
        }
        return resultString;
    }

    /**
     * Synchronized with init(), which calls it on failed auth while already holding the same lock.
     * The translation and face clients are cleared so init() creates new ones; the NLU client and
     * vision detector are replaced by init() itself.
     */
    public synchronized void close() {
        if (nluClient != null) {
            nluClient.destroy();
        }
        if (langDetect != null) {
            langDetect.destroy();
            langDetect = null;
        }
        if (faceDetector != null) {
            faceDetector.close();
            faceDetector = null;
        }
        if (visionServiceDetector != null) {
            visionServiceDetector.close();
        }
        isInit = false;
    }

    /**
     * Returns empty when there is no text or no translation client yet. Otherwise it starts an
     * asynchronous detect and waits up to one second on the latch, then returns the DetectInfo
     * whether or not the listener has filled it.
     */
    public Optional<DetectInfo> detectLanguage(String ocrText) {
        if (context == null || TextUtils.isEmpty(ocrText) || langDetect == null) {
            return Optional.empty();
        }
        TransDetectRequest request = new TransDetectRequest();
        request.setText(ocrText);
        final DetectInfo detectInfo = new DetectInfo();
        final CountDownLatch latch = new CountDownLatch(1);
        EventListener<DetectResult> resListener = new EventListener<DetectResult>() {
            @Override
            public void onEvent(DetectResult result) {
                dealDetectOnEvent(result, detectInfo);
                latch.countDown();
            }

            public void onError(int errCode, String msg) {
                VisionLog.error("voicekit", "code: " + errCode + " message: " + msg);
                // The listener passes itself, so a retried detect reports back to this same
                // listener and detectInfo.
                dealDetectOnError(errCode, msg, detectInfo, request, this);
                latch.countDown();
            }
        };
        langDetect.detect(request, getExtraConfig(), resListener);
        try {
            // The await result is ignored: after a timeout the DetectInfo is returned with
            // whatever the listener has written so far.
            latch.await(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "InterruptedException while execute detect");
        }
        return Optional.of(detectInfo);
    }

    /**
     * Returns the deserialized list only when it has exactly three entries, and null otherwise;
     * getFaceList reads index 2 only in that case.
     */
    public ArrayList<Integer> getEyeState(byte[] eyesStateBytes) {
        if (eyeStatusSerialization == null) {
            eyeStatusSerialization = new EyeStatusSerialization();
        }
        Object result = eyeStatusSerialization.bytesExchangeObject(eyesStateBytes);
        if (result instanceof  ArrayList) {
            ArrayList<Integer> list = (ArrayList<Integer>) result;
            if (list.size() == 3) {
                return list;
            }
        }
        return null;
    }

    /**
     * Creates the vision detector, translation, NLU and face clients, then authenticates. A null
     * auth response closes everything and returns 3101; a failed auth also closes everything and
     * returns the mapped auth code.
     */
    public int init() {
        synchronized (this) {
            if (!isInit) {
                visionServiceDetector = VisionServiceDetector.getClient(context, businessName, null);
                initVoiceKit();
                initNlu();
                initFaceDetector();
                // Auth runs after the local clients exist, so a failure can tear them all down
                // together and the next call starts fresh.
                final IntelligentAccessAuthResp authResp = AntiReplayCloudManager.getInstance().auth(context, 2);
                if (authResp == null) {
                    close();
                    return 3101;
                }
                int accessCode = authResp.getCode();
                VisionLog.info(TAG, "resultCode: " + accessCode);
                if (accessCode != AuthCodeDesc.AUTH_SUCCESS.getCode()) {
                    close();
                }
                return getVisionResultCode(accessCode);
            }
        }
        // Already initialized: returns 0 without doing any work.
        return 0;
    }

    /**
     * Synchronous single-stage request: uploads the downscaled image to the yoyobyside endpoint
     * while face detection runs in the background, then returns processed JSON or error JSON. A
     * null param or invalid bitmap returns error JSON with code 200.
     */
    public String request(MultimodalUnderstandingParam param) {
        if (param == null) {
            return getErrorResponse(200, "param is null");
        }
        long beginTime = System.currentTimeMillis();
        Bitmap inputBitmap = param.getImage();
        if (!BitmapUtils.checkImageValid(inputBitmap)) {
            VisionLog.error(TAG, "bitmap is invalid");
            return getErrorResponse(200, "bitmap is invalid");
        }
        CloudFileInfo cloudInfo = getCloudInputFileList(inputBitmap);
        List<File> inputFileList = cloudInfo.getFileList();
        float scale = cloudInfo.getScale();
        String metaData = getCloudMetaData(param.getRequestId(), null, param.getText());
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put(X_BETA_FLAG, getLogType());
        IntelligentAccessContext.Builder contextBuilder =
                new IntelligentAccessContext.Builder(IntelligentAccessAuthType.PKI)
                        .setPath("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyobyside") // 配置路径
                        .setTimeOut(param.getTimeOut()) // 配置超时时间
                        .setRequestGateWay("dataPlatformGateway") // 选择使用的网关
                        .setHeaders(headers); // 配置自定义header头
        if (AntiReplayCloudManager.getInstance().isSupportAuthV2()) {
            contextBuilder.setIsAuthV2(true);
        }
        // 配置文件上传请求
        IntelliAccessFileRequest accessFileRequest = new IntelliAccessFileRequest.Builder()
                .setMetaData(metaData)
                .setFiles(inputFileList)
                .build();
        // 人脸检测
        Future<List<FaceData>> cloudFaceDetectFuture = null;
        try {
            // The task receives the bitmap that was encoded; when scaled this is the resized copy,
            // which faceDetect recycles, and the upload file has already been written by then.
            cloudFaceDetectFuture = executorCacheService.submit(() ->
                    faceDetect(cloudInfo.getBitmap(), scale));
        } catch (RejectedExecutionException ex) {
            VisionLog.error(TAG, "face detect reject exception");
        }

        IntelligentAccessResponse response = IntelligentAccessService.getInstance()
                .uploadFilesSync(contextBuilder.build(), accessFileRequest);

        // The temp file is deleted right after the upload whatever the outcome.
        if (inputFileList != null && inputFileList.get(0) != null) {
            if (!inputFileList.get(0).delete()) {
                VisionLog.error(TAG, "delete file failed");
            }
        }
        String responseBody = response.getResponseBody();
        List<FaceData> localFaceList = null;
        if (cloudFaceDetectFuture != null) {
            try {
                localFaceList = cloudFaceDetectFuture.get(1000, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                VisionLog.error(TAG, "face detect error");
            }
        }
        // An empty body, or one without "data", becomes error JSON carrying the mapped
        // access-layer code.
        if (TextUtils.isEmpty(responseBody) || !responseBody.contains("data")) {
            int code = response.getCode();
            VisionLog.error(TAG, "response: " + responseBody);
            return getErrorResponse(convertAccCodeToVisionResultCode(code), "response is invalid");
        }
        Optional<MultimodalResponse> multiModalResult =
                GsonUtil.fromJson(responseBody, MultimodalResponse.class);
        if (multiModalResult.isPresent()) {
            int code = multiModalResult.get().getCode();
            MultimodalResponse multimodalResponse = multiModalResult.get();
            // Success: processData runs with no gallery text and no chat result, so the chat scene
            // type is dropped.
            if (code == 0) {
                Optional<MultimodalResult> resultOptional =
                        GsonUtil.fromJson(GsonUtil.toJson(multimodalResponse.getData()),
                                MultimodalResult.class);
                if (resultOptional.isPresent()) {
                    processData(resultOptional.get(), multiModalResult, scale, localFaceList, null, false);
                }
                String jsonResponse = GsonUtil.toJson(multiModalResult.get());
                reportToCloud(param, code, beginTime);
                return jsonResponse;
            } else {
                // On a cloud error the returned JSON carries the mapped code while the report
                // carries the raw code.
                multimodalResponse.setCode(
                        convertCloudCodeToVisionResultCode(code + ""));
                reportToCloud(param, code, beginTime);
                return GsonUtil.toJson(multiModalResult.get());
            }
        } else {
            VisionLog.error(TAG, "responseBody: " + responseBody);
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                int code = jsonObject.optInt("code", -1);
                reportToCloud(param, code, beginTime);
            } catch (JSONException e) {
                VisionLog.error(TAG, "JSONException: ");
            }
            // A body Gson could not read is returned unchanged.
            return responseBody;
        }
    }

    /**
     * Does nothing without a callback, and answers a null param with "param is null" and 200.
     * DEFAULT mode uploads the image and then runs requestMultiModalData; any other mode sends an
     * address query.
     */
    public void requestAsync(MultimodalUnderstandingParam param,
                             MultimodalUnderstandingCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (param == null) {
            callBack.onResult("param is null", 200);
            return;
        }
        long beginTime = System.currentTimeMillis();
        IntelligentAccessResponse response;
        CvDbData cvDbData = null;
        Future<List<FaceData>> cloudFaceDetectFuture = null;
        float scale = 1.0f;
        Future<Boolean> isChatType = null;
        if (param.getRequestMode() == MultimodalUnderstandingParam.RequestMode.DEFAULT) {
            Bitmap inputBitmap = param.getImage();
            if (!BitmapUtils.checkImageValid(inputBitmap)) {
                VisionLog.error(TAG, "bitmap is invalid");
                callBack.onResult("bitmap is invalid", 200);
                return;
            }
            // 查询数据库的文字与脸部数据
            if (param.getFrom() != null && param.getFrom().contains("photos")
                    && !TextUtils.isEmpty(param.getImageUrl())) {
                // The gallery is consulted only for a from value containing "photos" together with
                // a non-empty image URL.
                cvDbData = getCvDbData(param.getImageUrl());
                // Gallery text makes the cloud skip OCR, and processData later uses the gallery
                // text instead.
                if (cvDbData != null && cvDbData.getText() != null) {
                    List<String> excludeAlgoList = new ArrayList<>();
                    excludeAlgoList.add("ocr");
                    param.setExcludeAlgoList(excludeAlgoList);
                }
            }
            CloudFileInfo cloudInfo = getCloudInputFileList(inputBitmap);
            List<File> inputFileList = cloudInfo.getFileList();
            scale = cloudInfo.getScale();
            // Built after setExcludeAlgoList so the excludeAlgo entry is included.
            String metaData = getCloudMetaData(param, true);
            // 配置文件上传请求
            String keyPath = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyo";
            IntelligentAccessContext context1 = getIntellAccContext(param, keyPath);
            IntelliAccessFileRequest accessFileRequest = new IntelliAccessFileRequest.Builder()
                    .setMetaData(metaData)
                    .setFiles(inputFileList)
                    .build();
            // 聊天类型判定
            try {
                isChatType = executorCacheService.submit(() ->
                        isChatType(cloudInfo.getBitmap()));
            } catch (RejectedExecutionException ex) {
                VisionLog.error(TAG, "chatType check reject exception");
            }
            // 人脸检测
            if (cvDbData == null || cvDbData.getFaceDataList() == null
                    || cvDbData.getFaceDataList().isEmpty()) {
                try {
                    // A resized bitmap is recycled by faceDetect, so face detection gets its own
                    // copy while the chat check reads the original.
                    cloudFaceDetectFuture = executorCacheService.submit(() ->
                            faceDetect(cloudInfo.getScale() != 1.0f
                                    ? cloudInfo.getBitmap().copy(cloudInfo.getBitmap().getConfig(), false)
                                    : cloudInfo.getBitmap(), cloudInfo.getScale()));
                } catch (RejectedExecutionException ex) {
                    VisionLog.error(TAG, "face detect reject exception");
                }
            }
            // Blocking upload to the yoyo endpoint while the chat and face tasks run.
            response = IntelligentAccessService.getInstance()
                    .uploadFilesSync(context1, accessFileRequest);
            if (inputFileList != null && inputFileList.get(0) != null) {
                if (!inputFileList.get(0).delete()) {
                    VisionLog.error(TAG, "delete file failed");
                }
            }
        } else {
            // Address mode sends no image: metadata with requestType goes to the address query
            // endpoint.
            String metaData = getCloudMetaData(param, false);
            String keyPath = "/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/address";
            IntelligentAccessContext context2 = getIntellAccContext(param, keyPath);
            response = IntelligentAccessService.getInstance()
                    .requestSync(context2, metaData);
        }
        String responseBody = response.getResponseBody();
        if (TextUtils.isEmpty(responseBody)) {
            handleResponseEmpty(callBack, response);
        } else if (responseBody.contains("data")) {
            Optional<MultimodalResponse> multiModalResult =
                    GsonUtil.fromJson(responseBody, MultimodalResponse.class);
            if (multiModalResult.isPresent()) {
                int code = multiModalResult.get().getCode();
                if (code == 0) {
                    if (param.getRequestMode() == MultimodalUnderstandingParam.RequestMode.DEFAULT) {
                        Optional<ImageInfoResult> imageInfoResultOptional =
                                GsonUtil.fromJson(GsonUtil.toJson(multiModalResult.get().getData()),
                                        ImageInfoResult.class);
                        if (imageInfoResultOptional.isPresent()) {
                            // The first reply is passed on raw with code 0 before the second stage
                            // runs, and requestMultiModalData calls back again, so one call can
                            // invoke the callback twice.
                            callBack.onResult(responseBody, 0);
                            reportToCloud(param, code, beginTime);
                            // The follow-up param keeps only request id, image and timeout;
                            // requestMultiModalData builds its metadata with isFullData false.
                            MultimodalUnderstandingParam requestParam =
                                    new MultimodalUnderstandingParam.Builder()
                                            .setRequestId(param.getRequestId())
                                            .setImage(param.getImage(), param.getDataSource(), param.getFrom())
                                            .setTimeOut(param.getTimeOut())
                                            .build();
                            requestMultiModalData(requestParam, callBack, scale, cloudFaceDetectFuture, cvDbData, isChatType);
                        }
                    } else {
                        // The whole response is read again as EntityResponse so its location
                        // entities can be checked and marked before it is serialized back for the
                        // callback.
                        Optional<EntityResponse> entityResult =
                                GsonUtil.fromJson(GsonUtil.toJson(multiModalResult.get()),
                                        EntityResponse.class);
                        if (entityResult.isPresent()) {
                            List<Entity> entities = entityResult.get().getData();
                            handleEntities(entities);
                            entityResult.get().setData(entities);
                            callBack.onResult(GsonUtil.toJson(entityResult.get()), 0);
                            reportToCloud(param, code, beginTime);
                        }
                    }
                } else {
                    handleFailedError(param, callBack, code, multiModalResult, beginTime);
                }
            } else {
                handleResponseError(param, callBack, responseBody, beginTime);
            }
        } else {
            handleInvalidResponse(param, callBack, responseBody, beginTime);
        }
    }
}
