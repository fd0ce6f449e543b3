package com.hihonor.mcs.intelligence.visionkit.core;

/**
 * Availability of an engine feature on this device.
 */
public enum FeatureAbility {
    SUPPORT,
    UN_SUPPORT,
    MODEL_UN_DOWNLOADED,
    QUERY_ABILITY_FAILED
}
