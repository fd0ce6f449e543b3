/*
 * Holds the detected object regions from a multi-object detection call, plus its result code.
 * convertToBundle turns each ObjectRegionInfo into its own Bundle and puts the list under
 * "multi_objects_info_bundle_list". convertToVisionResult reverses this: it rebuilds each entry
 * through ObjectRegionInfo.convertToVisionResult, stores the list and the code in this instance,
 * and returns it. A list rebuilt from a Bundle has one entry per bundled element, in the same
 * order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

/**
 * multiObjectsDetect结果类。
 */
public class ObjectDetectResults implements IDataProcessor<ObjectDetectResults> {
    private static final String TAG = "ObjectDetectResults";

    private List<ObjectRegionInfo> objectRegionInfoArrayList;

    private int resultCode;

    @Override
    public Bundle convertToBundle() {
        // A null or empty list gives a null Bundle rather than an empty one, so callers must
        // handle null.
        if (objectRegionInfoArrayList == null || objectRegionInfoArrayList.size() == 0) {
            VisionLog.error(TAG, "objectRegionInfoArrayList is empty when convertToBundle");
            return null;
        }
        int length = objectRegionInfoArrayList.size();
        Bundle bundle = new Bundle();
        // The list is sized up front because the count is known. Each region is converted
        // separately because the list travels as nested Bundles.
        ArrayList<Bundle> objectInfoInfoBundleList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            objectInfoInfoBundleList.add(objectRegionInfoArrayList.get(i).convertToBundle());
        }
        bundle.putParcelableArrayList("multi_objects_info_bundle_list",
                objectInfoInfoBundleList);
        return bundle;
    }

    @Override
    public VisionResult<ObjectDetectResults> convertToVisionResult(Bundle bundle) {
        if (bundle != null) {
            // The class loader is set before the nested Bundle list is read, so that parcelled
            // entries can be unmarshalled.
            bundle.setClassLoader(ObjectDetectResults.class.getClassLoader());
            // Here a missing "resultCode" reads as 0. When the bundle is null this line is
            // skipped, and resultCode keeps whatever value this instance already held.
            resultCode = bundle.getInt("resultCode");
            VisionLog.info(TAG, "resultCode=" + resultCode + "when convertToVisionResult");
            ArrayList<?> blocks =
                    bundle.getParcelableArrayList("multi_objects_info_bundle_list");
            if (blocks != null) {
                // A fresh list replaces any earlier regions, so repeated calls do not add up
                // entries.
                objectRegionInfoArrayList = new ArrayList<>();
                for (Object block : blocks) {
                    // A non-Bundle element is passed on as null rather than skipped, so the
                    // rebuilt list still gets one entry for it.
                    Bundle regionBundle = null;
                    if (block instanceof Bundle) {
                        regionBundle = (Bundle) block;
                    }
                    VisionResult<ObjectRegionInfo> result =
                            new ObjectRegionInfo().convertToVisionResult(regionBundle);
                    objectRegionInfoArrayList.add(result.getResult());
                }
            } else {
                // With the list missing, any earlier objectRegionInfoArrayList stays in place.
                VisionLog.error(TAG, "blocks=null when convertToVisionResult");
            }
        } else {
            VisionLog.error(TAG, "bundle=null when convertToVisionResult");
        }
        return new VisionResult<>(resultCode, this);
    }

    public List<ObjectRegionInfo> getObjectRegionInfoArrayList() {
        return objectRegionInfoArrayList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setObjectRegionInfoArrayList(List<ObjectRegionInfo> objectRegionInfoArrayList) {
        this.objectRegionInfoArrayList = objectRegionInfoArrayList;
    }

    public void setObjectsDetectResults(ObjectDetectResults objectDetectResults) {
        // Only the region list reference is copied, not the other object's resultCode; a null
        // argument throws NullPointerException.
        objectRegionInfoArrayList = objectDetectResults.getObjectRegionInfoArrayList();
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        if (objectRegionInfoArrayList != null) {
            for (ObjectRegionInfo objectRegionInfo : objectRegionInfoArrayList) {
                // A null entry prints as "null", and each entry is followed by ";", so two regions
                // a and b give "{a;b;}".
                builder.append(objectRegionInfo == null ? "null" : objectRegionInfo.toString());
                builder.append(";");
            }
        }
        builder.append("}");
        return "ObjectDetectResults{" + "objectRegionInfoArrayList=" + builder + "}";
    }
}
