/*
 * Describes one face as a cloud-style Rect with an id, a gender, cover and front-face flags and
 * pose angles. It is built either from cloud values or from a device Face, whose Android Rect is
 * turned from edges into left, top, width and height.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import com.hihonor.mcs.intelligence.visionkit.data.face.Face;

/**
 * A face of the understood image: where it is, id, gender, pose, whether it is covered and whether
 * it looks at the camera.
 */
public class FaceData {
    private Rect rect;

    private int faceId;

    private int gender;

    private boolean cover;

    private boolean frontFace;

    /**
     * Boxed, so an angle never set stays null and can be told apart from 0.
     */
    private Float yaw;

    private Float pitch;

    private Float roll;

    public FaceData(Rect rect, int faceId, int gender) {
        this.rect = rect;
        this.faceId = faceId;
        this.gender = gender;
    }

    /**
     * A face found on the device.
     */
    public FaceData(Face face) {
        android.graphics.Rect faceRect = face.getRectFaceRect();
        // For example, edges left 10, top 20, right 110 and bottom 70 give width 100 and height
        // 50.
        rect = new Rect(faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
        // Gender is not copied from the device face and stays 0.
        faceId = face.getFaceId();
    }

    public Rect getRect() {
        return rect;
    }

    public int getFaceId() {
        return faceId;
    }

    public int getArea() {
        // Area in pixels from width times height, so 100 by 50 gives 5000; rect must be non-null.
        return rect.getWidth() * rect.getHeight();
    }

    public boolean isCover() {
        return cover;
    }

    public void setCover(boolean cover) {
        this.cover = cover;
    }

    public boolean isFrontFace() {
        return frontFace;
    }

    public void setFrontFace(boolean frontFace) {
        this.frontFace = frontFace;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }
}
