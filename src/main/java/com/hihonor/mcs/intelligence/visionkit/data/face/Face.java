package com.hihonor.mcs.intelligence.visionkit.data.face;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A detected face: id, rect and eye state.
 */
public class Face {
    private int faceId;

    private Rect faceRect;

    private int eyesStatus;

    public int getFaceId() {
        return faceId;
    }

    public Rect getRectFaceRect() {
        return faceRect;
    }

    public void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }

    public int getEyesStatus() {
        return eyesStatus;
    }

    /**
     * A landmark of a face (eye, nose, mouth corner ...) by its type.
     */
    public static class FaceLandmark {
        private final int landmarkType;

        private final Point position;

        private final PointF positionF;

        public FaceLandmark(int landmarkType, Point position, PointF positionF) {
            this.landmarkType = landmarkType;
            this.position = position;
            this.positionF = positionF;
        }
    }
}
