package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * Items to curate and the kind of curation (one of {@link CurationSupportType#SUPPORT_TYPES}).
 */
public class CurationRequest {
    private final String type;

    private final List<ImageData> items;

    public CurationRequest(String type, List<ImageData> items) {
        this.type = type;
        this.items = items;
    }

    public String getType() {
        return type;
    }

    public List<ImageData> getItems() {
        return items;
    }
}
