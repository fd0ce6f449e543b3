package com.hihonor.mcs.intelligence.visionkit.data.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of document layout enhancement: the text and the picture areas of the image.
 */
public class LayoutEnhance {
    private Text text = new Text();

    private List<ImageInfo> imageInfoList = new ArrayList<>();

    public Text getText() {
        return text;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }
}
