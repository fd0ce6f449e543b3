package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

/**
 * How wallpapers are composed: compositionDoFStatus 0 composes with and without depth of field, 1
 * only with it, 2 only without; compositionTargetSizeExpand is the unfolded screen size, null when
 * the device does not unfold.
 */
public class CompositionConfig {
    public int compositionDoFStatus;

    public PictureSize compositionTargetSizeExpand;
}
