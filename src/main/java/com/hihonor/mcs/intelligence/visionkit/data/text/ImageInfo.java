package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Rect;

/**
 * An area of a document image that holds a picture rather than text.
 */
public class ImageInfo {
    private Rect imageRect;

    public Rect getImageRect() {
        return imageRect;
    }
}
