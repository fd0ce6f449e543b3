/*
 * Two operations a store-backed updater supplies: a check of whether the store can be used with a
 * given context, and starting an update with dialog and progress-monitoring flags and a listener.
 */
package com.dorbebex.updater.upsdk.market;

import android.content.Context;

import com.dorbebex.updater.upsdk.api.UpdateListener;

/**
 * 与应用商店交互接口
 */
public interface AppMarketUpdater {

    boolean isAppMarketAvailable(Context appCtx);

    void startUpdate(Context appCtx, boolean needShowDialog, boolean needMonitorProgress, UpdateListener listener);
}
