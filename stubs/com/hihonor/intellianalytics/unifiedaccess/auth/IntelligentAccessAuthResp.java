/* Stand-in for the intelligent-analytics unified cloud access SDK: the answer of authentication. */
package com.hihonor.intellianalytics.unifiedaccess.auth;

public class IntelligentAccessAuthResp {
    private final int code;

    public IntelligentAccessAuthResp(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
