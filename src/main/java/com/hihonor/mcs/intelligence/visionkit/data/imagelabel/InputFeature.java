/*
 * Gson-mapped holder for a list of Feature objects under the JSON key "data", nesting their float
 * lists; setFeatures takes over another instance's list by reference rather than copying it.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InputFeature {
    @SerializedName("data")
    private List<Feature> features = null;

    public InputFeature() {
    }

    public List<Feature> getData() {
        return features;
    }

    public void setData(List<Feature> list) {
        features = list;
    }

    public void setFeatures(InputFeature inputFeature) {
        setData(inputFeature.getData());
    }

    public InputFeature(List<Feature> list) {
        features = list;
    }
}
