package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;

import java.util.List;

/**
 * Labels images with the clip model.
 */
public final class ClipLabelDetector {
    private ClipLabelDetector() {
    }

    /**
     * Versions of the clip label models the engine holds.
     */
    public static List<String> getModelVersion(Context context) {
        return EngineInfoUtil.getModelVersion(context, EngineInfoUtil.METHOD_GET_CLIP_LABEL_MODEL_VERSION);
    }
}
