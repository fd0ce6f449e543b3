package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * The cloud's answer to an image upload: the id under which the image is understood next.
 */
public class ImageInfoResult {
    private String imageId;
}
