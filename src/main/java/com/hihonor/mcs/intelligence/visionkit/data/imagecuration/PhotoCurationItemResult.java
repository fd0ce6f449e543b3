package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * A curated photo with its total score and the beauty score of its faces.
 */
public class PhotoCurationItemResult extends CurationItemResult {
    private double scoreTotal;

    private double faceBeautyScore;

    public double getScoreTotal() {
        return scoreTotal;
    }

    public double getFaceBeautyScore() {
        return faceBeautyScore;
    }
}
