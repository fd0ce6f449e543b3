/*
 * Wraps a call's input in one of two forms; each static factory fills only its own fields and
 * leaves the others null, and the private constructor makes the factories the only way in.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.graphics.Bitmap;

/**
 * Input image of a vision call: a bitmap, or raw bytes described by their metadata.
 */
public class VisionImage {
    private Bitmap bitmap;

    private byte[] byteArray;

    private VisionImageMetadata metadata;

    private VisionImage() {
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        VisionImage image = new VisionImage();
        image.bitmap = bitmap;
        return image;
    }

    /**
     * Stores the bytes and metadata as given, without checking or copying either.
     */
    public static VisionImage fromByteArray(byte[] byteArray, VisionImageMetadata metadata) {
        VisionImage image = new VisionImage();
        image.byteArray = byteArray;
        image.metadata = metadata;
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public VisionImageMetadata getMetadata() {
        return metadata;
    }
}
