package com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull;

/**
 * Options of an aesthetics request; sent to the engine as JSON under "ae_config".
 */
public class AestheticsConfiguration {
}
