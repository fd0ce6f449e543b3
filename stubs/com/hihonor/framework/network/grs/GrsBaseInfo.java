/* Stand-in for the Honor GRS (server address lookup) SDK's GrsBaseInfo: which app and service country an
 * address is asked for. */
package com.hihonor.framework.network.grs;

import android.content.Context;

public class GrsBaseInfo {
    private String mAppName;
    private String mSerCountry;

    public GrsBaseInfo(Context context) {
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }
}
