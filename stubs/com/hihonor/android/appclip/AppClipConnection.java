/*
 * Stand-in for the Honor OS framework's AppClipConnection: a client's connection to a bound app clip. It is the
 * ServiceConnection of the AppClipHolderService that AppClipManager binds, and hands its binder on as AppClipProxy.
 */
package com.hihonor.android.appclip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class AppClipConnection implements ServiceConnection {
    static final int REASON_UNKNOWN = -1;

    static final int REASON_HOST_DIED = 1;

    static final int REASON_UNBIND = 3;

    public abstract void onAppClipConnected(AppClipProxy appClipProxy);

    public abstract void onAppClipDisConnected(int reason);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof AppClipProxy) {
            onAppClipConnected((AppClipProxy) service);
        } else {
            onAppClipDisConnected(REASON_UNKNOWN);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        onAppClipDisConnected(REASON_HOST_DIED);
    }
}
