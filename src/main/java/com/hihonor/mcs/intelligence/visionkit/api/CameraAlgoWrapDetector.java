/*
 * Reports whether the vision service offers the camera face algorithm engine, by asking
 * EngineInfoUtil under this class's fixed engine name; the class cannot be instantiated.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;

import com.hihonor.mcs.intelligence.visionkit.core.EngineInfoUtil;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;

/**
 * The camera's face algorithms wrapped as a vision engine.
 */
public final class CameraAlgoWrapDetector {
    private static final String ENGINE_NAME = "camera_algo_wrap_engine";

    private CameraAlgoWrapDetector() {
    }

    public static FeatureAbility getAvailability(Context context) {
        return EngineInfoUtil.getAvailability(context, ENGINE_NAME);
    }
}
