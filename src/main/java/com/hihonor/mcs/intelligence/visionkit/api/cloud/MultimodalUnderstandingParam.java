/*
 * Holds one multimodal understanding request, filled through its Builder. The Builder writes
 * straight into a single instance and build returns that same instance, so setters called after
 * build still change it and a second build returns the same object. Defaults are DEFAULT mode and
 * the YOYO_BYSIDE type, with zero for the time-out and the address count.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A multimodal understanding request. DEFAULT mode uploads the image (with text, flags and
 * algorithms to skip); QUERY mode asks an address query of the given request type without an
 * image. Time-out in ms.
 */
public class MultimodalUnderstandingParam {
    private String requestId;

    private Bitmap image;

    private String dataSource;

    private String from;

    private String imageUrl;

    private String text;

    private int timeOut;

    private boolean multimodalFlag;

    private List<String> excludeAlgoList;

    private RequestMode requestMode = RequestMode.DEFAULT;

    private RequestType requestType = RequestType.YOYO_BYSIDE;

    /**
     * This is set only together with requestType, through setRequestType.
     */
    private int requestAddressMaxCnt;

    public String getRequestId() {
        return requestId;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getFrom() {
        return from;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isMultimodalFlag() {
        return multimodalFlag;
    }

    public List<String> getExcludeAlgoList() {
        return excludeAlgoList;
    }

    /**
     * This is the only setter on the param itself, so the exclusion list can be replaced after
     * build while the other fields change only through the Builder.
     */
    public void setExcludeAlgoList(List<String> excludeAlgoList) {
        this.excludeAlgoList = excludeAlgoList;
    }

    public RequestMode getRequestMode() {
        return requestMode;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public int getRequestAddressMaxCnt() {
        return requestAddressMaxCnt;
    }

    /**
     * Upload and understand an image, or query without one.
     */
    public enum RequestMode {
        DEFAULT,
        QUERY
    }

    /**
     * What a query asks for.
     */
    public enum RequestType {
        ADDRESS,
        YOYO_BYSIDE
    }

    /**
     * Builder of {@link MultimodalUnderstandingParam}.
     */
    public static class Builder {
        /**
         * Created once per Builder; every setter changes this instance in place.
         */
        private final MultimodalUnderstandingParam param = new MultimodalUnderstandingParam();

        public Builder setRequestId(String requestId) {
            param.requestId = requestId;
            return this;
        }

        /**
         * The three values go in as a unit, so a call with a null dataSource or from clears one
         * set earlier.
         */
        public Builder setImage(Bitmap image, String dataSource, String from) {
            param.image = image;
            param.dataSource = dataSource;
            param.from = from;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            param.imageUrl = imageUrl;
            return this;
        }

        public Builder setText(String text) {
            param.text = text;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            param.timeOut = timeOut;
            return this;
        }

        public Builder setMultimodalFlag(boolean multimodalFlag) {
            param.multimodalFlag = multimodalFlag;
            return this;
        }

        public Builder setRequestMode(RequestMode requestMode) {
            param.requestMode = requestMode;
            return this;
        }

        /**
         * The type and its address count always change together, so switching the type also
         * replaces the count.
         */
        public Builder setRequestType(RequestType requestType, int requestAddressMaxCnt) {
            param.requestType = requestType;
            param.requestAddressMaxCnt = requestAddressMaxCnt;
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy.
         */
        public MultimodalUnderstandingParam build() {
            return param;
        }
    }
}
