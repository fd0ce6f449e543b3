package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

/**
 * Files to upload, the scale from the uploaded image back to the original, and the uploaded
 * bitmap.
 */
public class CloudFileInfo {
    private final List<File> fileList;

    private final float scale;

    private final Bitmap bitmap;

    public CloudFileInfo(List<File> fileList, float scale, Bitmap bitmap) {
        this.fileList = fileList;
        this.scale = scale;
        this.bitmap = bitmap;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
