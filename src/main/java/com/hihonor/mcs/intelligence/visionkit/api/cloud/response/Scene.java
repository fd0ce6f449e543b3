/*
 * Wraps the list of an image's scene type names, which is read and replaced as a whole.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * Scene types of the image ("chat", ...).
 */
public class Scene {
    private List<String> types;

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
