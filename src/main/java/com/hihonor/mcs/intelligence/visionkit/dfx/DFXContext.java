package com.hihonor.mcs.intelligence.visionkit.dfx;

/**
 * Which client and which call a DFX log line belongs to.
 */
public class DFXContext {
    private final String clientId;

    private String caller;

    private String method;

    public DFXContext(String clientId) {
        this.clientId = clientId;
    }

    public void sdkUpdateDFXContext(String caller, String method) {
        this.caller = caller;
        this.method = method;
    }

    @Override
    public String toString() {
        return "clientId=" + clientId + ", caller=" + caller + ", method=" + method;
    }
}
