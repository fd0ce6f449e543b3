package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * A photo to curate: its id and file path; sent to the engine as JSON.
 */
public class PhotoData extends ImageData {
    private String path;

    public PhotoData(String id, String path) {
        super(id);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
