package com.dorbebex.updater.upsdk.net;

import com.dorbebex.updater.upsdk.util.AppLog;

/**
 * Request and response bodies, at debug level only.
 */
public final class NetLog {
    private NetLog() {
    }

    public static void log(String msg) {
        AppLog.debug("NetLog", msg);
    }
}
