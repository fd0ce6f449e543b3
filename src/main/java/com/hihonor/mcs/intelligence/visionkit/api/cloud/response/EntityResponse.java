/*
 * Holds the code, message and entity list of an address-query answer; only the entity list has a
 * getter and setter that other code can use.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * The cloud's answer to an address query.
 */
public class EntityResponse {
    private int code;

    private String message;

    private List<Entity> data;

    public List<Entity> getData() {
        return data;
    }

    public void setData(List<Entity> data) {
        this.data = data;
    }
}
