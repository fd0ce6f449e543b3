/* Stand-in for the intelligent-analytics unified cloud access SDK: files to upload with their JSON meta data. */
package com.hihonor.intellianalytics.unifiedaccess.access;

import java.io.File;
import java.util.List;

public class IntelliAccessFileRequest {
    private String metaData;

    private List<File> files;

    public String getMetaData() {
        return metaData;
    }

    public List<File> getFiles() {
        return files;
    }

    public static class Builder {
        private final IntelliAccessFileRequest request = new IntelliAccessFileRequest();

        public Builder setMetaData(String metaData) {
            request.metaData = metaData;
            return this;
        }

        public Builder setFiles(List<File> files) {
            request.files = files;
            return this;
        }

        public IntelliAccessFileRequest build() {
            return request;
        }
    }
}
