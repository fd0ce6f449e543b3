/* Stand-in for the Alipay token SDK's AliPayCheckTokenManager (an outside payment SDK, not rebuilt): it
 * would verify a copied Alipay token and open the Alipay app on it. Here it only logs the call. */
package com.alipay.android.phone.mobilecommon.zhiTokenVerify;

import android.content.Context;
import android.util.Log;

public class AliPayCheckTokenManager {
    private static final String TAG = "AliPayCheckTokenManager";
    private static final AliPayCheckTokenManager INSTANCE = new AliPayCheckTokenManager();

    public static AliPayCheckTokenManager getInstance() {
        return INSTANCE;
    }

    public void openAlipay(Context context, String token) {
        Log.i(TAG, "openAlipay: no Alipay SDK here, token not verified");
    }
}
