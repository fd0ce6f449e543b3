package com.hihonor.uikit.hwwidgetsafeinsets.widget;

/**
 * Something that keeps its content clear of the display's unsafe edges (cutout, rounded corners).
 */
public interface IHnSafeInsetsApplicable {
    /**
     * @param start extra inset at the start edge, in pixels
     * @param end extra inset at the end edge, in pixels
     */
    void applySafeInsetOffset(int start, int end);
}
