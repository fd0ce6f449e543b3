package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * An object the cloud found, and where it is.
 */
public class ObjectEntity {
    private String type;

    private Rect rect;

    public Rect getRect() {
        return rect;
    }
}
