package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * Pictures smaller than minSize or scored below minAestheticScore are not recommended.
 */
public class ImageFilterConfig {
    public PictureSize minSize;

    public float minAestheticScore;
}
