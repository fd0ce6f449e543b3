package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * Entities of one type (location, phone, ...) the cloud found; values are JSON objects.
 */
public class Entity {
    private String type;

    private List<Object> values;

    public String getType() {
        return type;
    }

    public List<Object> getValues() {
        return values;
    }
}
