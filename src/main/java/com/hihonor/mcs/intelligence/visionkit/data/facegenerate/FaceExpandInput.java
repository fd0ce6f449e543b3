package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Rect;

import java.util.Map;

/**
 * Faces (by id) of an image of the given size whose crops are to be expanded by the ratio.
 */
public class FaceExpandInput {
    private final int srcWidth;

    private final int srcHeight;

    private final float expandRatio;

    private final Map<String, Rect> srcFaceRectMap;

    public FaceExpandInput(int srcWidth, int srcHeight, float expandRatio, Map<String, Rect> srcFaceRectMap) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.expandRatio = expandRatio;
        this.srcFaceRectMap = srcFaceRectMap;
    }

    /**
     * A positive size, a ratio of at least 1 and some faces.
     */
    public static boolean judgeFaceExpandInput(FaceExpandInput input) {
        return input != null && input.srcWidth > 0 && input.srcHeight > 0 && input.expandRatio >= 1.0f
            && input.srcFaceRectMap != null && !input.srcFaceRectMap.isEmpty();
    }

    public int getSrcWidth() {
        return srcWidth;
    }

    public int getSrcHeight() {
        return srcHeight;
    }

    public float getExpandRatio() {
        return expandRatio;
    }

    public Map<String, Rect> getSrcFaceRectMap() {
        return srcFaceRectMap;
    }
}
