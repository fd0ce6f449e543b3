package com.hihonor.mcs.intelligence.visionkit.cloud;

import android.content.Context;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * Authenticates this device for the vision cloud through the unified access service; requests
 * then carry the anti-replay auth of version 2.
 */
public final class AntiReplayCloudManager {
    private static final String TAG = "AntiReplayCloudManager";

    private static final AntiReplayCloudManager INSTANCE = new AntiReplayCloudManager();

    private AntiReplayCloudManager() {
    }

    public static AntiReplayCloudManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportAuthV2() {
        return true;
    }

    /**
     * The auth answer, or null when the service gives none.
     */
    public IntelligentAccessAuthResp auth(Context context, int retryTimes) {
        IntelligentAccessAuthResp resp = null;
        for (int i = 0; i < Math.max(retryTimes, 1) && (resp == null || resp.getCode() != AuthCodeDesc.AUTH_SUCCESS.getCode()); i++) {
            resp = IntelligentAccessService.getInstance().auth(context);
            VisionLog.info(TAG, "auth try " + i + ", code " + (resp == null ? "null" : resp.getCode()));
        }
        return resp;
    }
}
