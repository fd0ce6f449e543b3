package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * Faces the cloud found, and whether it checked them for cover.
 */
public class CloudFace {
    private List<FaceData> faceCoordinates;

    private boolean hasCoverDetect;

    public List<FaceData> getFaceCoordinates() {
        return faceCoordinates;
    }

    public void setFaceCoordinates(List<FaceData> faceCoordinates) {
        this.faceCoordinates = faceCoordinates;
    }

    public void setHasCoverDetect(boolean hasCoverDetect) {
        this.hasCoverDetect = hasCoverDetect;
    }
}
