package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * An erasing answer: code, result image and which stage it is (1 = segmentation mask, otherwise
 * the repaired image).
 */
public class EraserResult {
    private int resultCode;

    private Bitmap bitmap;

    private int detectResultType;

    public EraserResult() {
    }

    public EraserResult(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Null for a null bundle; a bundle without "resultCode" gives 101.
     */
    public VisionResult<EraserResult> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        resultCode = bundle.getInt("resultCode", 101);
        bitmap = bundle.getParcelable("eraser_result_image");
        detectResultType = bundle.getInt("eraser_detect_result_type");
        return new VisionResult<>(resultCode, this);
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDetectResultType() {
        return detectResultType;
    }
}
