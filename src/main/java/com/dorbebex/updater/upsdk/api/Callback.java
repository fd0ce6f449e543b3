package com.dorbebex.updater.upsdk.api;

/**
 * Result of UpdateCallAPI.checkUpdateFromAppMarket, called once per check.
 */
public interface Callback {
    void onCall(AppResponseInfo appResponseInfo);
}
