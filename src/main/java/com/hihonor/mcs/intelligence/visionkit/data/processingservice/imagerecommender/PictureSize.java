package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * A picture size in pixels.
 */
public class PictureSize {
    public int width;

    public int height;

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Both sides must be positive.
     */
    public static boolean isValid(PictureSize size) {
        return size.width > 0 && size.height > 0;
    }
}
