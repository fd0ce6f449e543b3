/*
 * Holds a box as left x, top y, width and height, unlike android.graphics.Rect, which stores the
 * four edges; every field can be read and replaced.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * A rect of a cloud answer: left, top, width and height in pixels.
 */
public class Rect {
    private int x;

    private int y;

    private int width;

    private int height;

    /**
     * Takes width and height, not right and bottom: a box spanning 10 to 110 across is passed as x
     * 10 and width 100.
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
