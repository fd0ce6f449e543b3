package com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript;

/**
 * How much an image content description says.
 */
public enum DescriptorMode {
    SIMPLE_MODE,
    VERBOSE_MODE,
    CONCISE_MODE
}
