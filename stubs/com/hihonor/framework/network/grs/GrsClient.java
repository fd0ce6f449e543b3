/* Stand-in for the Honor GRS SDK's GrsClient, which looks up a server address by service name and key.
 * No GRS server is asked here: the address is the Settings.Global string "grs:<serviceName>:<key>"
 * (e.g. "grs:com.hihonor.upsdk.appmarket.server:ROOT"), which points at a server on this machine (a test
 * sets it to its local server's URL). Unset gives null, which callers treat as no address. */
package com.hihonor.framework.network.grs;

import android.content.Context;
import android.provider.Settings;

public class GrsClient {
    private final Context mContext;

    public GrsClient(Context context, GrsBaseInfo grsBaseInfo) {
        mContext = context;
    }

    public String synGetGrsUrl(String serviceName, String key) {
        return Settings.Global.getString(mContext.getContentResolver(), "grs:" + serviceName + ":" + key);
    }
}
