package com.hihonor.mcs.intelligence.visionkit.data.infoExtractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Label ids of the current label model that the info extractor reports, and the old ids that
 * callers know them by. 10006 keeps its id.
 */
public final class InfoExtractConstants {
    public static final List<Integer> NEW_LABEL_ID_LIST = Collections.singletonList(10006);

    public static final Map<Integer, Integer> NEW_TO_OLD_LABEL_MAP = Collections.emptyMap();

    private InfoExtractConstants() {
    }
}
