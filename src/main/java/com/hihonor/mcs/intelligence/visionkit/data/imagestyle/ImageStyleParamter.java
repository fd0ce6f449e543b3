package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

/**
 * Which style of the style list to apply.
 */
public class ImageStyleParamter {
    private final String styleid;

    public ImageStyleParamter(String styleid) {
        this.styleid = styleid;
    }

    public String getStyleid() {
        return styleid;
    }
}
