/*
 * Holds the scored photos of a curation answer; the list has no initializer, so expect null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.List;

/**
 * The engine's curation answer (JSON).
 */
public class PhotoCurationResult {
    private List<PhotoCurationItemResult> results;

    public List<PhotoCurationItemResult> getResults() {
        return results;
    }
}
