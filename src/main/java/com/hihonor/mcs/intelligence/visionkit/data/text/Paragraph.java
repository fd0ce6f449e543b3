/*
 * A mutable holder of one paragraph's id, four corner points and lines, filled through setters
 * such as those OcrParser calls.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A paragraph: its lines and the four corners around them.
 */
public class Paragraph {
    private int paragraphId;

    private Point[] cornerPoints;

    /**
     * Starts as an empty list. setTextLines stores the caller's list itself rather than a copy.
     */
    private List<TextLine> textLines = new ArrayList<>();

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public List<TextLine> getTextLines() {
        return textLines;
    }

    public void setTextLines(List<TextLine> textLines) {
        this.textLines = textLines;
    }
}
