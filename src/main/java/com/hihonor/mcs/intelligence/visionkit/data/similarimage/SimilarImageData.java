/*
 * Pairs an image id with its feature vector. The list is stored as given, so later changes to the
 * caller's list show here.
 */
package com.hihonor.mcs.intelligence.visionkit.data.similarimage;

import java.util.ArrayList;

/**
 * Feature of one image for similar-image grouping.
 */
public class SimilarImageData {
    private String imageId;

    private ArrayList<Float> feature;

    public SimilarImageData(String imageId, ArrayList<Float> feature) {
        this.imageId = imageId;
        this.feature = feature;
    }

    public String getImageId() {
        return imageId;
    }

    public ArrayList<Float> getFeature() {
        return feature;
    }
}
