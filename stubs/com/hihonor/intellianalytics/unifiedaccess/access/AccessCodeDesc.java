/* Stand-in for the intelligent-analytics unified cloud access SDK: result codes of a cloud request. */
package com.hihonor.intellianalytics.unifiedaccess.access;

public enum AccessCodeDesc {
    SUCCESS(0),
    HAS_NOT_INIT(1),
    ACCESS_FAILED(2),
    AUTH_FAILED(3),
    NET_DISCONNECT(4),
    GET_CERT_FAILED_OF_PKI(5);

    private final int code;

    AccessCodeDesc(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
