/*
 * Static entry points that pass each request to the UpdateHelper singleton or to UpdateSDKImpl,
 * with no logic of their own besides a test-mode flag.
 */
package com.dorbebex.updater.upsdk.api;

import android.content.Context;

import com.dorbebex.updater.upsdk.UpdateHelper;
import com.dorbebex.updater.upsdk.UpdateSDKImpl;

public abstract class UpdateCallAPI {

    /**
     * volatile, so a read on any thread sees the latest write; it starts as false.
     */
    private static volatile boolean appMarketTestMode = false;

    public static void updateAndMonitorProgress(Context context, boolean forTest, boolean needShowDialog,
        UpdateListener listener) {
        // forTest and needShowDialog are passed to startUpdate in the same order they arrive.
        UpdateHelper.getInstance().startUpdate(context, forTest, needShowDialog, listener);
    }

    public static void checkUpdateFromAppMarket(Context appContext, Callback callback) {
        UpdateSDKImpl.checkUpdateFromAppMarket(appContext, callback);
    }

    public static void handleUpdateWithAppMarketAdaptAppContext(Context activityContext, boolean forTest,
        AppResponseInfo info, InteractionCallback callback) {
        UpdateSDKImpl.handleUpdateWithAppMarket(activityContext, forTest, info, callback);
    }

    public static boolean isAppMarketTestMode() {
        return appMarketTestMode;
    }
}
