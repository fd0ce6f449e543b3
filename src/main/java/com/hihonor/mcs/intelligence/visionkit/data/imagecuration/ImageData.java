package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * An item to curate, named by its id.
 */
public class ImageData {
    private String id;

    public ImageData(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
