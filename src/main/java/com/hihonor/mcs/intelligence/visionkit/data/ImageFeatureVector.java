package com.hihonor.mcs.intelligence.visionkit.data;

import java.util.List;

/**
 * Feature vector of an image, and the model version that computed it.
 */
public class ImageFeatureVector {
    private String modelVersion;

    private List<Float> feature;

    public ImageFeatureVector(String modelVersion, List<Float> feature) {
        this.modelVersion = modelVersion;
        this.feature = feature;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public List<Float> getFeature() {
        return feature;
    }
}
