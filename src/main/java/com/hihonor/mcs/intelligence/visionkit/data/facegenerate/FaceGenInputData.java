/*
 * Holds one face for the generator, a bitmap plus yaw, roll and pitch angles, all fixed at
 * construction.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A face given to the generator: its picture and pose angles.
 */
public class FaceGenInputData {
    private final Bitmap bitmap;

    private final float yaw;

    private final float roll;

    private final float pitch;

    public FaceGenInputData(Bitmap bitmap, float yaw, float roll, float pitch) {
        this.bitmap = bitmap;
        this.yaw = yaw;
        this.roll = roll;
        this.pitch = pitch;
    }

    /**
     * Writes the four values under the face_ keys. The bitmap is put even when null, and the three
     * angles are primitives, so they are always written.
     */
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("face_bitmap", bitmap);
        bundle.putFloat("face_yaw", yaw);
        bundle.putFloat("face_roll", roll);
        bundle.putFloat("face_pitch", pitch);
        return bundle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }
}
