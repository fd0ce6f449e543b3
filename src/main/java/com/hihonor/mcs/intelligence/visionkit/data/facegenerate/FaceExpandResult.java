/*
 * Carries face expansion output as three maps from String keys to Rect: the input rects and two
 * derived rect sets. Each map starts null. The plain accessors store and return the caller's map
 * references, so later changes to a map show through this result.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Rect;

import java.util.Map;

/**
 * Per face id: the input rect, the square face rect and the expanded crop of the image.
 */
public class FaceExpandResult {
    private Map<String, Rect> srcFaceRectMap;

    private Map<String, Rect> expandFaceRectMap;

    private Map<String, Rect> expandImgRectMap;

    public Map<String, Rect> getSrcFaceRectMap() {
        return srcFaceRectMap;
    }

    public void setSrcFaceRectMap(Map<String, Rect> srcFaceRectMap) {
        this.srcFaceRectMap = srcFaceRectMap;
    }

    public Map<String, Rect> getExpandFaceRectMap() {
        return expandFaceRectMap;
    }

    public void setExpandFaceRectMap(Map<String, Rect> expandFaceRectMap) {
        this.expandFaceRectMap = expandFaceRectMap;
    }

    public Map<String, Rect> getExpandImgRectMap() {
        return expandImgRectMap;
    }

    public void setExpandImgRectMap(Map<String, Rect> expandImgRectMap) {
        this.expandImgRectMap = expandImgRectMap;
    }
}
