/* Stand-in for the intelligent-analytics unified cloud access SDK: result codes of authentication. */
package com.hihonor.intellianalytics.unifiedaccess.auth;

public enum AuthCodeDesc {
    AUTH_SUCCESS(0),
    AUTH_FAILED(1),
    NET_DISCONNECT(2),
    GET_CERT_FAILED_OF_PKI(3);

    private final int code;

    AuthCodeDesc(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
