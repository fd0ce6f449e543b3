/*
 * Carries the outcome of a preload-code request, a result code plus a list of PreLoadCodeInfo
 * entries, between a Bundle and a Parcel. convertToBundle stores both under fixed keys, and
 * convertToVisionResult reads the same keys back into this instance and wraps it in a
 * VisionResult. The Parcel constructor and writeToParcel must handle the two fields in the same
 * order. The instance is mutable and is not copied when it is returned or wrapped.
 */
package com.hihonor.mcs.intelligence.visionkit.data.preloadcode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.List;

public class PreLoadCodeResults implements IDataProcessor<PreLoadCodeResults>, Parcelable {
    private static final String TAG = "PreloadCodeResults";

    private int mResultCode;
    private List<PreLoadCodeInfo> preloadCodeInfoArrayList;

    public PreLoadCodeResults() {
    }

    /**
     * Reads the int first and then the list, matching the write order in writeToParcel; swapping
     * either side would misread the parcel.
     */
    protected PreLoadCodeResults(Parcel in) {
        mResultCode = in.readInt();
        preloadCodeInfoArrayList = in.createTypedArrayList(PreLoadCodeInfo.CREATOR);
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", mResultCode);
        // The list is stored only when it is an ArrayList. A null list or any other List type
        // leaves the key absent, and convertToVisionResult then sees null and logs it.
        if (preloadCodeInfoArrayList instanceof ArrayList) {
            bundle.putParcelableArrayList("preloadCodeInfoBundleList", (ArrayList<? extends Parcelable>) preloadCodeInfoArrayList);
        }
        return bundle;
    }

    @Override
    public VisionResult<PreLoadCodeResults> convertToVisionResult(Bundle bundle) {
        int resultCode;
        if (bundle != null) {
            // Sets the class loader so the PreLoadCodeInfo parcelables inside the bundle can be
            // unparcelled with this class's loader.
            bundle.setClassLoader(PreLoadCodeResults.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            mResultCode = resultCode;

            List<Parcelable> infoBundleList = bundle.getParcelableArrayList("preloadCodeInfoBundleList");
            ArrayList<PreLoadCodeInfo> preloadCodeInfoArrayList = new ArrayList<>();

            if (infoBundleList != null) {
                for (Parcelable block : infoBundleList) {
                    // Info entries are kept as they are; other entries that are not Bundles are passed
                    // on as null, so the result list keeps one element per received entry.
                    if (block instanceof PreLoadCodeInfo) {
                        preloadCodeInfoArrayList.add((PreLoadCodeInfo) block);
                        continue;
                    }
                    preloadCodeInfoArrayList.add(PreLoadCodeInfo.fromBundle(block instanceof Bundle ? (Bundle) block : null));
                }
            } else {
                VisionLog.debug(TAG, "getPreloadCodeCallback onResult blocks=null");
            }

            // Replaces the list even when the key was absent, so a bundle without the key leaves
            // an empty list rather than the previous one.
            this.preloadCodeInfoArrayList = preloadCodeInfoArrayList;
        } else {
            // With no bundle, 101 is returned, while mResultCode and the list keep whatever values
            // they held before.
            resultCode = 101;
        }

        // Wraps this same instance, so later setter calls on it change the wrapped result too.
        return new VisionResult<>(resultCode, this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public List<PreLoadCodeInfo> getPreloadCodeInfoArrayList() {
        return preloadCodeInfoArrayList;
    }

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * Copies only the list reference from the argument and leaves mResultCode unchanged.
     */
    public void setCodeScanResults(PreLoadCodeResults mCodeScanResults) {
        preloadCodeInfoArrayList = mCodeScanResults.getPreloadCodeInfoArrayList();
    }

    public void setPreloadCodeInfoArrayList(List<PreLoadCodeInfo> preloadCodeInfoArrayList) {
        this.preloadCodeInfoArrayList = preloadCodeInfoArrayList;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public String toString() {
        return "PreloadCodeResults{" +
                "mResultCode=" + mResultCode +
                ", preloadCodeInfoArrayList=" + preloadCodeInfoArrayList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        dest.writeTypedList(preloadCodeInfoArrayList);
    }

    public static final Parcelable.Creator<PreLoadCodeResults> CREATOR = new Parcelable.Creator<PreLoadCodeResults>() {
        @Override
        public PreLoadCodeResults createFromParcel(Parcel in) {
            return new PreLoadCodeResults(in);
        }

        @Override
        public PreLoadCodeResults[] newArray(int size) {
            return new PreLoadCodeResults[size];
        }
    };
}
