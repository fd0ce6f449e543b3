package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * Pose ranges {min, max} in degrees within which the generator works, from the engine ability.
 */
public class FacePoseThreshold {
    private float[] yawRange;

    private float[] rollRange;

    private float[] pitchRange;

    /**
     * 101 for a null bundle; a range the engine does not give stays null.
     */
    public VisionResult<FacePoseThreshold> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        yawRange = bundle.getFloatArray("face_pose_yaw_range");
        rollRange = bundle.getFloatArray("face_pose_roll_range");
        pitchRange = bundle.getFloatArray("face_pose_pitch_range");
        return new VisionResult<>(0, this);
    }

    public float[] getYawRange() {
        return yawRange;
    }

    public float[] getRollRange() {
        return rollRange;
    }

    public float[] getPitchRange() {
        return pitchRange;
    }
}
