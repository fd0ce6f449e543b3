/*
 * Describes a raw byte-array image: a Builder collects width, height, pixel format and rotation,
 * build() copies them into an immutable object, and two static checks report whether the size and
 * the format are usable.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.graphics.ImageFormat;

/**
 * Size, pixel format and rotation of a byte-array image.
 */
public class VisionImageMetadata {
    private final int width;

    private final int height;

    private final int format;

    private final int rotation;

    private VisionImageMetadata(Builder builder) {
        width = builder.width;
        height = builder.height;
        format = builder.format;
        rotation = builder.rotation;
    }

    /**
     * Width and height must both be positive.
     */
    public static boolean checkMetadataSizeValid(VisionImageMetadata metadata) {
        // A null metadata fails; so does any size left at the Builder's default of 0, e.g. width
        // 640 with no height set.
        return metadata != null && metadata.width > 0 && metadata.height > 0;
    }

    /**
     * The engine reads NV21, YUV_420_888 and RGBA byte arrays.
     */
    public static boolean checkMetadataFormatValid(VisionImageMetadata metadata) {
        // Any other ImageFormat constant, such as JPEG, fails, as does null.
        return metadata != null && (metadata.format == ImageFormat.NV21 || metadata.format == ImageFormat.YUV_420_888
            || metadata.format == ImageFormat.FLEX_RGBA_8888);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Builder of {@link VisionImageMetadata}; the format defaults to NV21.
     */
    public static class Builder {
        private int width;

        private int height;

        /**
         * Width, height and rotation start at 0; rotation is not checked anywhere here.
         */
        private int format = ImageFormat.NV21;

        private int rotation;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Values are copied at build time, so later setter calls on the Builder do not change an
         * object already built.
         */
        public VisionImageMetadata build() {
            return new VisionImageMetadata(this);
        }
    }
}
