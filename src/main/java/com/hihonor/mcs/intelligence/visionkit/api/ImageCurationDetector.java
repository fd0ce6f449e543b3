/*
 * Sends a batch of photo entries to the "image_curation_engine" and returns one result list. The
 * expected order is getClient, open, startCurate and close, all off the main thread. startCurate
 * validates the request with checkRequest, then getCurationResult keeps only the PhotoData items
 * and serializes them to JSON with Gson. It writes that JSON into a 10 MB SharedMemory region held
 * in globalSharedMemo and hands the region to the inherited process call. getResultFromBundle
 * parses a JSON reply from a SharedMemory in the result Bundle. globalSharedMemo is shared between
 * these methods and is freed and nulled through releaseMemo.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.core.VisionBinderClient;
import com.hihonor.mcs.intelligence.visionkit.data.ResourceInfo;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationItemResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationRequest;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationSupportType;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageCurationSharedMemoryTool;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoCurationResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Intelligent photo reorganizer.
 */
public class ImageCurationDetector extends VisionBinderClient {
    /**
     * Empty model version placed in the resource info sent with every call.
     */
    private static final String DEFAULT_MODEL_VERSION = "";
    private static final String ENGINE_NAME = "image_curation_engine";
    private static final int MAX_KEEP_ALIVE_TIME = 60;
    private static final int PREPARE_WAIT_TIME = 5000;
    private static final int DETECT_WAIT_TIME = 5000;
    private static final String TAG = "ImageCurationDetector";
    /**
     * Holds the request region only for the duration of one getCurationResult call. releaseMemo
     * nulls it, so later null checks skip a second release on the same request.
     */
    private SharedMemory globalSharedMemo;

    protected ImageCurationDetector(Context context, int keepAliveTime, Map<Object, Object> params) {
        super(context, ENGINE_NAME, keepAliveTime, params);
        baseBundle.putParcelable("resource_info", new ResourceInfo(ENGINE_NAME, DEFAULT_MODEL_VERSION));
    }

    /**
     * Returns 210 for a usable request and 200 otherwise; startCurate only tests for 210. The
     * checks run in order: null request or fields, unsupported type, then an empty item list.
     */
    private int checkRequest(CurationRequest request) {
        if ((request == null) || (request.getType() == null) || (request.getItems() == null)) {
            VisionLog.error(TAG, "input cannot be null");
            return 200;
        }

        if (!CurationSupportType.SUPPORT_TYPES.contains(request.getType())) {
            VisionLog.error(TAG, "type not support");
            return 200;
        }

        if (request.getItems().size() == 0) {
            VisionLog.error(TAG, "items is empty");
            return 200;
        }

        return 210;
    }

    /**
     * Check the availability status of image_curation engine capabilities.
     *
     * @param context Android context.
     * @return {@link FeatureAbility}
     */
    public static FeatureAbility getAvailability(Context context) {
        FeatureAbility availability = EngineInfoUtil.getAvailability(context, ENGINE_NAME);
        VisionLog.info(TAG, "getAvailability,code = " + availability);
        return availability;
    }

    /**
     * Creates an image curation client.
     *
     * @param context       Android context.
     * @param keepAlive     Resident time,
     *                      if the time is greater than 60 minutes, it will be set to 60 minutes.
     * @param businessName  Business name.
     * @param configuration configure items.
     * @return {@link ImageCurationDetector}
     */
    public static ImageCurationDetector getClient(Context context, int keepAlive, String businessName,
            Map<Object, Object> configuration) {
        // The configuration map must be non-null and mutable, because businessName is written into
        // it before it becomes the constructor params.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        // Only the upper bound is clamped; smaller or negative values are kept as given.
        if (keepAlive > MAX_KEEP_ALIVE_TIME) {
            keepAlive = MAX_KEEP_ALIVE_TIME;
        }
        configuration.put("businessName", businessName);
        return new ImageCurationDetector(context, keepAlive, configuration);
    }

    /**
     * Items that are not PhotoData are silently dropped. If none remain, the method returns code
     * 200 with an empty list and allocates no shared memory.
     */
    private VisionResult<List<CurationItemResult>> getCurationResult(CurationRequest request)
            throws ErrnoException {
        Bundle bun = new Bundle();
        List<PhotoData> photos = new ArrayList<PhotoData>();
        for (ImageData item : request.getItems()) {
            if (item instanceof PhotoData) {
                photos.add((PhotoData) item);
            }
        }

        List<CurationItemResult> outputs = new ArrayList<CurationItemResult>();
        if (photos.size() == 0) {
            VisionLog.warn(TAG, "no support image data");
            return new VisionResult<>(200, outputs);
        }

        bun.putString("type", request.getType());

        String memoryData = new Gson().toJson(photos);

        try {
            // 10 MB shared memory for the request
            globalSharedMemo = SharedMemory.create("ImageCurationRequestSharedMemory", 10485760);
            ImageCurationSharedMemoryTool.writeToMemo(memoryData, globalSharedMemo);
            bun.putParcelable("photos", globalSharedMemo);
            Bundle resultBundle = process(bun, DETECT_WAIT_TIME);
            VisionResult<List<CurationItemResult>> result = getResultFromBundle(resultBundle);
            // When the engine reports a non-zero code, getResultFromBundle has already released
            // and nulled the region, so this check avoids a second release. Release failures here
            // are only logged, and the result is still returned.
            if (globalSharedMemo != null) {
                try {
                    releaseMemo();
                } catch (ErrnoException e) {
                    VisionLog.error(TAG, "release memory exception");
                }
            }
            return result;
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "Failed to send curation, read reply memory error, errMsg: %s"
                    + e.getMessage());
            if (globalSharedMemo != null) {
                releaseMemo();
            }
            return new VisionResult<>(200, new ArrayList<CurationItemResult>());
        } catch (BufferOverflowException e) {
            VisionLog.error(TAG, "Failed to send curation, the data is out of memory, errMsg: %s"
                    + e.getMessage());
            if (globalSharedMemo != null) {
                releaseMemo();
            }
            return new VisionResult<>(200, new ArrayList<CurationItemResult>());
        }
    }

    /**
     * Code 0 with a null output gives 101, and code 0 with a non-SharedMemory output gives 0 with
     * an empty list. A SharedMemory output is parsed as PhotoCurationResult JSON. Any non-zero
     * code frees the request region and returns that code with an empty list.
     */
    private VisionResult<List<CurationItemResult>> getResultFromBundle(Bundle resultBundle) {
        int code = resultBundle.getInt("resultCode");
        if (code == 0) {
            Parcelable output = resultBundle.getParcelable("output");
            if (output == null) {
                VisionLog.info(TAG, "shared memory is null");
                return new VisionResult<>(101, new ArrayList<CurationItemResult>());
            }

            try {
                if (output instanceof SharedMemory) {
                    VisionLog.info(TAG, "reading curation result from memo");
                    String readRes = ImageCurationSharedMemoryTool.readMemo((SharedMemory) output);
                    PhotoCurationResult outputResult = new Gson().fromJson(readRes, PhotoCurationResult.class);
                    // A null parse result, null results or an empty list all still return code 0,
                    // so callers must check the list size rather than the code.
                    if (outputResult == null || outputResult.getResults() == null) {
                        return new VisionResult<>(code, new ArrayList<CurationItemResult>());
                    }

                    // Results are copied into a new list instead of exposing the parsed object's
                    // list.
                    List<CurationItemResult> results = new ArrayList<CurationItemResult>();
                    if (outputResult.getResults().size() == 0) {
                        return new VisionResult<>(code, new ArrayList<CurationItemResult>());
                    }

                    results.addAll(outputResult.getResults());
                    VisionLog.info(TAG, "read curation result from memo: " + outputResult.getResults().size());
                    return new VisionResult<>(code, results);
                }
            } catch (ErrnoException e) {
                VisionLog.error(TAG, "read memo exception");
                return new VisionResult<>(101, new ArrayList<CurationItemResult>());
            }

            return new VisionResult<>(code, new ArrayList<CurationItemResult>());
        } else {
            VisionLog.debug(TAG, "onError");
            try {
                if (globalSharedMemo != null) {
                    releaseMemo();
                } else {
                    VisionLog.error(TAG, "global shared memo is null or api should great than 27");
                }

                return new VisionResult<>(code, new ArrayList<CurationItemResult>());
            } catch (ErrnoException e) {
                VisionLog.error(TAG, "release memory exception");
                return new VisionResult<>(code, new ArrayList<CurationItemResult>());
            }
        }
    }

    /**
     * The field is nulled only after the release succeeds. If releaseMemory throws,
     * globalSharedMemo keeps its reference.
     */
    private void releaseMemo() throws ErrnoException {
        ImageCurationSharedMemoryTool.releaseMemory(globalSharedMemo);
        globalSharedMemo = null;
    }

    /**
     * After calling the interface of detection, be sure to call close to release photo curating engine.
     */
    public void close() {
        // Unlike the other entry points, this logs a warning and throws an
        // IllegalThreadStateException without a message.
        if (isMainThread()) {
            VisionLog.warn(TAG, "don't call this method in main thread");
            throw new IllegalThreadStateException();
        }
        Bundle bundle = new Bundle();
        super.close(bundle);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * prepare is used to prepare the start of image curation.
     *
     * @throws IllegalThreadStateException if called on the main thread
     */
    public int open() {
        // Prepares the engine with an empty Bundle and returns the superclass result code.
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }
        Bundle inputBundle = new Bundle();
        return super.open(inputBundle, PREPARE_WAIT_TIME);
    }

    /**
     * synchronous image curation interface.
     *
     * @param request It needs to be sorted.
     * @throws IllegalThreadStateException if called on the main thread
     */
    public VisionResult<List<CurationItemResult>> startCurate(CurationRequest request) {
        // The main-thread check runs after the start log line. Invalid requests return 200 with an
        // empty list, and an ErrnoException escaping getCurationResult becomes code -1 with an
        // empty list.
        VisionLog.info(TAG, "image curation start!");
        List<CurationItemResult> outputs = new ArrayList<CurationItemResult>();
        if (isMainThread()) {
            throw new IllegalThreadStateException("don't call vision api in main thread");
        }

        boolean valid = checkRequest(request) == 210;
        if (!valid) {
            return new VisionResult<>(200, outputs);
        }

        try {
            return getCurationResult(request);
        } catch (ErrnoException e) {
            VisionLog.error(TAG, "release memory errorno");
            return new VisionResult<>(-1, outputs);
        }
    }
}
