package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

/**
 * What the face generator can do for a face.
 */
public enum FaceGenerateType {
    AI_EYES,
    UN_SUPPORT_POSE
}
