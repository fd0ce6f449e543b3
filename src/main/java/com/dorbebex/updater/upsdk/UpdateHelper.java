/*
 * Checks for a usable market and hands the update to the market-service updater, passing the
 * application context rather than the caller's. When the context is null, or the market is missing
 * or lacks SDK support, the listener gets status 10 and nothing is bound.
 */
package com.dorbebex.updater.upsdk;

import android.content.Context;

import com.dorbebex.updater.upsdk.api.UpdateListener;
import com.dorbebex.updater.upsdk.market.AppMarketUpdater;
import com.dorbebex.updater.upsdk.market.MarketServiceUpdater;
import com.dorbebex.updater.upsdk.util.AppLog;

/**
 * Starts an update in place through the app market and passes its progress to the listener.
 */
public final class UpdateHelper {
    private static final String TAG = "UpdateHelper";

    private static final UpdateHelper INSTANCE = new UpdateHelper();

    private final AppMarketUpdater marketUpdater = new MarketServiceUpdater();

    private UpdateHelper() {
    }

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Without an available market the listener gets status 10 at once.
     */
    public void startUpdate(Context context, boolean forTest, boolean needShowDialog, UpdateListener listener) {
        AppLog.i(TAG, "startUpdate forTest=" + forTest + " needShowDialog=" + needShowDialog);
        Context appCtx = context == null ? null : context.getApplicationContext();
        if (appCtx == null || !marketUpdater.isAppMarketAvailable(appCtx)) {
            AppLog.w(TAG, "app market is not available");
            if (listener != null) {
                listener.onUpdateStatus(10, "");
            }
            return;
        }
        // Progress is monitored only when there is a listener to receive it.
        marketUpdater.startUpdate(appCtx, needShowDialog, listener != null, listener);
    }
}
