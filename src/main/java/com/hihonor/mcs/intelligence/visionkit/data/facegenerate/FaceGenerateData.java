package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * A generated face picture.
 */
public class FaceGenerateData {
    private Bitmap generateBitmap;

    /**
     * Null for a null bundle; a bundle without "resultCode" gives 101.
     */
    public VisionResult<FaceGenerateData> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        generateBitmap = bundle.getParcelable("generate_bitmap");
        return new VisionResult<>(bundle.getInt("resultCode", 101), this);
    }

    public Bitmap getGenerateBitmap() {
        return generateBitmap;
    }
}
