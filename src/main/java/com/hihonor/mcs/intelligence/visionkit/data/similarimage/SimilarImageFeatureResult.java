/*
 * Turns a reply Bundle from the vision service into a VisionResult holding a list of
 * SimilarImageData. convertToVisionResult checks the result code first, then reads a SharedMemory
 * parcel, takes its bytes and has GsonUtil rebuild a SimilarImageFeatureResult whose dataList
 * becomes the result; each failure along the way ends with code 101.
 */
package com.hihonor.mcs.intelligence.visionkit.data.similarimage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.SharedMemory;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;
import com.hihonor.mcs.intelligence.visionkit.utils.VisionSharedMemoryUtil;

import java.util.ArrayList;
import java.util.Optional;

/** SimilarImageFeatureResult */
@SuppressLint("RestrictedApi")
public class SimilarImageFeatureResult {
    private static final String TAG = "SimilarImageFeatureResult";
    private ArrayList<SimilarImageData> dataList;

    public static VisionResult<ArrayList<SimilarImageData>> convertToVisionResult(Bundle bundle) {
        VisionLog.info(TAG, "get result from bundle");
        VisionResult<ArrayList<SimilarImageData>> result = new VisionResult<>();
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is null");
            result.setResultCode(101);
            return result;
        }
        // A missing resultCode key reads as 101, so a bundle without it counts as a failure; any
        // nonzero code is passed through with no result set.
        int resultCode = bundle.getInt("resultCode", 101);
        result.setResultCode(resultCode);
        if (resultCode != 0) {
            return result;
        }
        SharedMemory mem = bundle.getParcelable("outPut_similar_image_feature_extract");
        byte[] data = VisionSharedMemoryUtil.getBytesFromSharedMemoryWithoutRelease(mem);
        // An empty buffer is treated like a null one and reported as 101, not as an empty list.
        if (data == null || data.length == 0) {
            VisionLog.error(TAG, "getting data from sharedMemory is failed");
            result.setResultCode(101);
            return result;
        }
        Optional<SimilarImageFeatureResult> res =
                GsonUtil.toObject(data, SimilarImageFeatureResult.class);
        // JSON that parses but has no dataList leaves the list null and gives 101; an empty list
        // still counts as success.
        if (res.isPresent() && res.get().getDataList() != null) {
            result.setResultCode(0);
            result.setResult(res.get().getDataList());
        } else {
            result.setResultCode(101);
        }
        return result;
    }

    public ArrayList<SimilarImageData> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<SimilarImageData> dataList) {
        this.dataList = dataList;
    }
}
