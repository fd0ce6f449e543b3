package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

/**
 * Tasks of the clip packager, as bits of a feature mask.
 */
public enum ClipPackageTask {
    CLIP(1L),
    CLIP_LABEL(1L << 1),
    CLIP_FINE_TUNE(1L << 2);

    private final long feature;

    ClipPackageTask(long feature) {
        this.feature = feature;
    }

    public long getFeature() {
        return feature;
    }

    public static boolean isTaskNeeded(long features, ClipPackageTask task) {
        return (features & task.feature) != 0;
    }

    /**
     * True when every bit of needed is in opened.
     */
    public static boolean isAllModelsOpenedBefore(long opened, long needed) {
        return (needed & ~opened) == 0;
    }
}
