package com.hihonor.mcs.intelligence.visionkit.data.posture;

/**
 * Posture found by the posture engine.
 */
public enum PostureResult {
    NORMAL,
    BOW_HEAD,
    LIE_DOWN,
    TILT_HEAD,
    SLIDE_FACE,
    SLOP_SHOULDER,
    NO_HUMAN,
    ERROR
}
