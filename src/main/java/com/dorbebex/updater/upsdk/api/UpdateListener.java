package com.dorbebex.updater.upsdk.api;

/**
 * Progress of an update started by UpdateCallAPI.updateAndMonitorProgress: the status and app info
 * JSON that the market pushes, or status 10 when the market cannot take the update.
 */
public interface UpdateListener {
    void onUpdateStatus(int status, String appInfo);
}
