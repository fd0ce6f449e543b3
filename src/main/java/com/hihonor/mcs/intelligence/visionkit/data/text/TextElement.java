/*
 * An immutable pair of a word's text and its corner array. The array is stored as given, so its
 * points can still change.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;

/**
 * A word of a line with its corners.
 */
public class TextElement {
    private String value;

    private Point[] cornerPoints;

    public TextElement(String value, Point[] cornerPoints) {
        this.value = value;
        this.cornerPoints = cornerPoints;
    }

    public String getValue() {
        return value;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }
}
