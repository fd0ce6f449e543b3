/*
 * A mutable holder of one recognised line: its text, corners, words, and block and paragraph ids,
 * all set through setters. direction and languageType have getters but no setters.
 */
package com.hihonor.mcs.intelligence.visionkit.data.text;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A line of text with its corners, its words, where it lies (block, paragraph), its writing
 * direction and language type.
 */
public class TextLine {
    private String value;

    private Point[] cornerPoints;

    /**
     * Starts empty. OcrParser replaces it with a one-element list holding the whole line as a
     * single element.
     */
    private List<TextElement> elements = new ArrayList<>();

    /**
     * blockId and paragraphId default to 0, and OcrParser does not set them.
     */
    private int blockId;

    private int paragraphId;

    private int direction;

    private int languageType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }

    public void setCornerPoints(Point[] cornerPoints) {
        this.cornerPoints = cornerPoints;
    }

    public List<TextElement> getElements() {
        return elements;
    }

    public void setElements(List<TextElement> elements) {
        this.elements = elements;
    }

    public int getBlockId() {
        return blockId;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getDirection() {
        return direction;
    }

    public int getLanguageType() {
        return languageType;
    }
}
