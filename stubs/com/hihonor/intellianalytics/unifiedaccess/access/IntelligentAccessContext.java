/*
 * Stand-in for the intelligent-analytics unified cloud access SDK: path, time-out and headers of a cloud request; the
 * auth type, gateway and auth version are not used by the stand-in.
 */
package com.hihonor.intellianalytics.unifiedaccess.access;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntelligentAccessContext {
    private String path = "";

    private int timeOut;

    private Map<String, String> headers = new LinkedHashMap<>();

    public String getPath() {
        return path;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private final IntelligentAccessContext context;

        public Builder(IntelligentAccessAuthType authType) {
            context = new IntelligentAccessContext();
        }

        public Builder setPath(String path) {
            context.path = path;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            context.timeOut = timeOut;
            return this;
        }

        public Builder setRequestGateWay(String requestGateWay) {
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            context.headers = headers;
            return this;
        }

        public Builder setIsAuthV2(boolean isAuthV2) {
            return this;
        }

        public IntelligentAccessContext build() {
            return context;
        }
    }
}
