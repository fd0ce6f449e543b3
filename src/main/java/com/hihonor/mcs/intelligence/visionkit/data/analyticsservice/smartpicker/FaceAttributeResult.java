package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker;

/**
 * Attributes of a face analysed by the smart picker (JSON from the engine).
 */
public class FaceAttributeResult {
    private int faceId;

    private float beautyScore;

    public int getFaceId() {
        return faceId;
    }

    public float getBeautyScore() {
        return beautyScore;
    }
}
