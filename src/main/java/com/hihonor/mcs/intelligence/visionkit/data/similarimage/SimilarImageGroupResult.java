/*
 * Holds a clustering result as a map from an Integer key to SimilarImageGroupInfo and moves it
 * between processes through shared memory. convertToBundle serializes the object to JSON bytes,
 * copies them into a SharedMemory and stores it in a Bundle. convertToVisionResult reverses this,
 * checking the result code first and reporting 101 for a missing or unreadable payload. Both
 * methods use the same bundle key, so renaming it in one place means renaming it in the other.
 */
package com.hihonor.mcs.intelligence.visionkit.data.similarimage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

/** SimilarImageGroupResult */
@SuppressLint("RestrictedApi")
public class SimilarImageGroupResult implements IDataProcessor<SimilarImageGroupResult> {
    private static final String TAG = "SimilarImageGroupResult";
    private static final String BUNDLE_KEY_CLUSTER = "key_cluster";

    private HashMap<Integer, SimilarImageGroupInfo> groupInfo;

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        VisionLog.info(TAG, "put result to bundle");
        Optional<byte[]> data = GsonUtil.toBytes(this);
        // If serialization or shared-memory allocation fails, the Bundle is returned without the
        // payload key.
        if (data.isPresent()) {
            SharedMemory mem = VisionSharedMemoryUtil.putBytesToSharedMemory(TAG, data.get());
            if (mem == null) {
                return bundle;
            }
            bundle.putParcelable("output_similar_image_cluster_key", mem);
        }
        return bundle;
    }

    @Override
    public VisionResult<SimilarImageGroupResult> convertToVisionResult(Bundle bundle) {
        VisionLog.info(TAG, "get result from bundle");
        VisionResult<SimilarImageGroupResult> visionResult = new VisionResult<>();
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            visionResult.setResultCode(101);
            return visionResult;
        }
        // A missing resultCode defaults to 101; the Bundle from convertToBundle carries no
        // resultCode, so a code of 0 must be added to it before it can be read back here.
        int resultCode = bundle.getInt("resultCode", 101);
        visionResult.setResultCode(resultCode);
        if (resultCode != 0) {
            return visionResult;
        }
        SharedMemory sharedMemory = bundle.getParcelable("output_similar_image_cluster_key");
        if (sharedMemory == null) {
            String errorStr = String.format(Locale.ROOT, "the bundle key %s no value",
                    "output_similar_image_cluster_key");
            VisionLog.error(TAG, errorStr);
            visionResult.setResultCode(101);
            return visionResult;
        }
        // Success only requires the bytes to parse as JSON; groupInfo inside the decoded object
        // may still be null.
        Optional<SimilarImageGroupResult> res =
                GsonUtil.toObject(
                        VisionSharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(
                                sharedMemory), SimilarImageGroupResult.class);
        if (res.isPresent()) {
            visionResult.setResult(res.get());
            visionResult.setResultCode(0);
        } else {
            visionResult.setResultCode(101);
        }
        return visionResult;
    }

    public HashMap<Integer, SimilarImageGroupInfo> getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(HashMap<Integer, SimilarImageGroupInfo> groupInfo) {
        this.groupInfo = groupInfo;
    }
}
