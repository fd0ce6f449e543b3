package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

/**
 * A curated item, named by its id.
 */
public class CurationItemResult {
    private String id;

    public String getId() {
        return id;
    }
}
