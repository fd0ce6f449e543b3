package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

/**
 * Kind of a picture area found by the info extractor.
 */
public enum Type {
    GENERAL_IMAGE
}
