/*
 * Stand-in for the Honor OS framework's AppClipHolderService: the service that holds an app's app clips. A bind
 * (action ACTION_APP_CLIP_HOLDER, from AppClipManager.bindAppClip) hands on to onBindAppClip and returns the clip
 * as an AppClipProxy; the unbind hands on to onUnbindAppClip.
 */
package com.hihonor.android.appclip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AppClipHolderService extends Service {
    public static final String ACTION_APP_CLIP_HOLDER = "com.hihonor.android.appclip.action.APP_CLIP_HOLDER";

    static final String EXTRA_APP_CLIP_INFO = "com.hihonor.android.appclip.extra.APP_CLIP_INFO";

    static final String EXTRA_APP_CLIP_ID = "com.hihonor.android.appclip.extra.APP_CLIP_ID";

    public abstract AppClipBase onBindAppClip(AppClipInfo info, AppClipIntent intent);

    public abstract void onUnbindAppClip(AppClipIntent intent);

    @Override
    public IBinder onBind(Intent intent) {
        AppClipBase appClip = onBindAppClip(intent.getParcelableExtra(EXTRA_APP_CLIP_INFO, AppClipInfo.class),
                toAppClipIntent(intent));
        return (appClip == null) ? null : new AppClipProxy(appClip);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        onUnbindAppClip(toAppClipIntent(intent));
        return false;
    }

    private static AppClipIntent toAppClipIntent(Intent intent) {
        AppClipIntent appClipIntent = new AppClipIntent();
        appClipIntent.setAppClipId(intent.getStringExtra(EXTRA_APP_CLIP_ID));
        return appClipIntent;
    }
}
