/* Stand-in for the intelligent-analytics unified cloud access SDK: the answer of a cloud request. */
package com.hihonor.intellianalytics.unifiedaccess.access;

public class IntelligentAccessResponse {
    private final int code;

    private final String desc;

    private final String responseBody;

    public IntelligentAccessResponse(int code, String desc, String responseBody) {
        this.code = code;
        this.desc = desc;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
