package com.hihonor.mcs.intelligence.visionkit.core;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Where the vision engine runs and how its binder is spoken to. The engine is a service of the
 * package com.hihonor.visionengine; a client names the sub-service it needs with the init
 * parameter "serviceNameKey" (the plugin service when absent).
 */
public final class ServiceManager {
    /**
     * Package of the vision engine.
     */
    public static final String ENGINE_PACKAGE = "com.hihonor.visionengine";

    /**
     * Service of the vision engine that every client binds.
     */
    public static final String ENGINE_SERVICE = "com.hihonor.visionengine.VisionEngineService";

    /**
     * Intent extra that carries the sub-service name.
     */
    public static final String EXTRA_SUB_SERVICE = "serviceNameKey";

    /**
     * Binder descriptors of the engine and of the result callback it calls back.
     */
    public static final String DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionEngine";

    public static final String CALLBACK_DESCRIPTOR = "com.hihonor.mcs.intelligence.visionkit.IVisionCallback";

    /**
     * Engine transactions. open, cancel: Bundle in, int code out; process: Bundle and callback
     * binder in, answered through the callback; close: Bundle in; ability: Bundle in, Bundle out.
     */
    public static final int TRANSACTION_OPEN = 1;

    public static final int TRANSACTION_PROCESS = 2;

    public static final int TRANSACTION_CANCEL = 3;

    public static final int TRANSACTION_CLOSE = 4;

    public static final int TRANSACTION_ABILITY = 5;

    /**
     * Callback transactions: a result Bundle, or an int error code.
     */
    public static final int CALLBACK_ON_RESULT = 1;

    public static final int CALLBACK_ON_ERROR = 2;

    private ServiceManager() {
    }

    static Intent getServiceIntent(Object subService) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(ENGINE_PACKAGE, ENGINE_SERVICE));
        intent.putExtra(EXTRA_SUB_SERVICE, subService == null ? VisionSubService.VISION_PLUGIN_SERVICE
            : subService.toString());
        return intent;
    }

    /**
     * Sub-services of the vision engine.
     */
    public static final class VisionSubService {
        public static final String VISION_PLUGIN_SERVICE = "vision_plugin_service";

        public static final String VISION_FEATURE_EXTRACT_SERVICE = "vision_feature_extract_service";

        public static final String VISION_MULTI_OBJECTS_DETECT_SERVICE = "vision_multi_objects_detect_service";

        private VisionSubService() {
        }
    }
}
