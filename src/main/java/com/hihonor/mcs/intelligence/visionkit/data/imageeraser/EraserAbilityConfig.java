package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import java.util.Map;

/**
 * Which provider serves the cloud eraser, from the client's init parameters.
 */
public final class EraserAbilityConfig {
    private EraserAbilityConfig() {
    }

    /**
     * True when "service_provider_type" is "honor".
     */
    public static boolean isHonorAbility(Map<Object, Object> config) {
        return config != null && "honor".equals(config.get("service_provider_type"));
    }
}
