/*
 * Wraps the styled image and converts it to and from a Bundle under "output_image_key".
 * convertToVisionResult fills this object's bitmap and returns this same object as the payload.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * The styled image.
 */
public class ImageStyleResult implements IDataProcessor<ImageStyleResult> {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("output_image_key", bitmap);
        return bundle;
    }

    /**
     * 101 for a null bundle or one without "resultCode"; the image only with code 0.
     */
    @Override
    public VisionResult<ImageStyleResult> convertToVisionResult(Bundle bundle) {
        // The default of 101 treats a bundle without the key as a failure: an empty bundle gives
        // 101 and a null payload, and the bitmap is left unchanged.
        int resultCode = bundle == null ? 101 : bundle.getInt("resultCode", 101);
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        bitmap = bundle.getParcelable("output_image_key");
        return new VisionResult<>(resultCode, this);
    }
}
