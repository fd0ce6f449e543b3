/*
 * Names the curation kinds that are accepted; photo_curation is the only one.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecuration;

import java.util.Collections;
import java.util.List;

/**
 * Kinds of curation the engine does.
 */
public final class CurationSupportType {
    public static final String PHOTO_CURATION = "photo_curation";

    /**
     * An immutable singleton list, so trying to add to it throws UnsupportedOperationException.
     */
    public static final List<String> SUPPORT_TYPES = Collections.singletonList(PHOTO_CURATION);

    private CurationSupportType() {
    }
}
