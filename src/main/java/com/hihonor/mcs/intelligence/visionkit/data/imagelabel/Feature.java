/*
 * Gson-mapped holder for a list of floats under the JSON key "data"; setFeatures adopts another
 * Feature's list by reference, so both objects then share one list.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Feature {
    @SerializedName("data")
    private List<Float> mList = null;

    public Feature() {
    }

    public List<Float> getData() {
        return mList;
    }

    public void setData(List<Float> list) {
        mList = list;
    }

    public void setFeatures(Feature feature) {
        setData(feature.getData());
    }

    public Feature(List<Float> list) {
        mList = list;
    }
}
