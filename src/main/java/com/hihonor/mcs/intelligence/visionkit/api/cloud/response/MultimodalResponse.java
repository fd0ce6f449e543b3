/*
 * Holds a cloud answer's code, message and untyped data, with setters for code and data but none
 * for message.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

/**
 * The cloud's answer envelope: code (0 = success), message and data.
 */
public class MultimodalResponse {
    private int code;

    private String message;

    private Object data;

    public MultimodalResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * data is left out of this string, so logging a response prints only the code and the message.
     */
    @Override
    public String toString() {
        return "MultimodalResponse{code=" + code + ", message=" + message + '}';
    }
}
