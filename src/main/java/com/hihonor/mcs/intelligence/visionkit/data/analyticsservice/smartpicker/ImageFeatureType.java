package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

/**
 * Features of the smart picker, by the name the engine knows them by.
 */
public enum ImageFeatureType {
    FACE_SOLUTION("face_solution"),
    IMAGE_CURATION("image_curation");

    private final String featureName;

    ImageFeatureType(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureName() {
        return featureName;
    }
}
