package com.dorbebex.updater.upsdk.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorbebex.updater.upsdk.BuildConfig;
import com.dorbebex.updater.upsdk.aidl.IUpdateCallback;
import com.dorbebex.updater.upsdk.api.UpdateListener;
import com.dorbebex.updater.upsdk.util.AppLog;
import com.dorbebex.updater.upsdk.util.CommonUtils;

/**
 * Updates through the app market's update service. The service's binder is an IUpdateCallback:
 * registering our callback with it starts the update, and the market then pushes each status.
 */
public class MarketServiceUpdater implements AppMarketUpdater {
    private static final String TAG = "MarketServiceUpdater";

    private static final String MARKET_PACKAGE = "com.hihonor.appmarket";

    /**
     * Action of the market's update service. The first commit does not name it; this value is ours.
     */
    public static final String ACTION_UPDATE = "com.hihonor.appmarket.action.UPDATE_APP";

    /**
     * Status reported when the market cannot take the update, as code 10 of the check.
     */
    private static final int STATUS_UNAVAILABLE = 10;

    @Override
    public boolean isAppMarketAvailable(Context appCtx) {
        return CommonUtils.isMarketInstalled(appCtx) && CommonUtils.isMarketSdkSupported(appCtx);
    }

    @Override
    public void startUpdate(final Context appCtx, boolean needShowDialog, final boolean needMonitorProgress,
                            final UpdateListener listener) {
        Intent intent = new Intent(ACTION_UPDATE).setPackage(MARKET_PACKAGE)
                .putExtra("packageName", appCtx.getPackageName())
                .putExtra("sdkVersion", String.valueOf(BuildConfig.versionCode))
                .putExtra("showDialog", needShowDialog);
        final IUpdateCallback callback = needMonitorProgress && listener != null ? new UpdateCallbackAdapter() {
            @Override
            public void notifyStatus(int status, String appInfo) {
                listener.onUpdateStatus(status, appInfo);
            }
        } : null;
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    IUpdateCallback.Stub.asInterface(service).registerCallback(callback);
                } catch (Throwable e) {
                    AppLog.e(TAG, "registerCallback error " + e);
                    notifyUnavailable(listener);
                    appCtx.unbindService(this);
                    return;
                }
                // Without monitoring, the connection is only needed to hand over the request.
                if (callback == null) {
                    appCtx.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLog.i(TAG, "market update service disconnected");
            }
        };
        if (!appCtx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            AppLog.w(TAG, "bind market update service failed");
            notifyUnavailable(listener);
        }
    }

    private static void notifyUnavailable(UpdateListener listener) {
        if (listener != null) {
            listener.onUpdateStatus(STATUS_UNAVAILABLE, "");
        }
    }
}
