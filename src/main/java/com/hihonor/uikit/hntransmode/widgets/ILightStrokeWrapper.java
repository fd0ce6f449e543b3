package com.hihonor.uikit.hntransmode.widgets;

/**
 * Wrapper that can configure a highlight stroke.
 */
public interface ILightStrokeWrapper {
    /**
     * Does nothing by default, so implementers override it only when needed.
     */
    default void configHighLightStroke(int useColor, int style, long[] strokeColors, float[] strokeRoundRadiiX) {
    }
}
