package com.hihonor.mcs.intelligence.visionkit.tool;

import java.io.File;

/**
 * An image file to upload for a face generation session, with the business and check type.
 */
public class UpLoadFileParams {
    private final String businessName;

    private final File file;

    private final int type;

    private final String sessionId;

    public UpLoadFileParams(String businessName, File file, int type, String sessionId) {
        this.businessName = businessName;
        this.file = file;
        this.type = type;
        this.sessionId = sessionId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }

    public String getSessionId() {
        return sessionId;
    }
}
