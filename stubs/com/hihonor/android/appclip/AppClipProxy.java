/*
 * Stand-in for the Honor OS framework's AppClipProxy: the client's handle on a bound app clip, the binder that
 * AppClipHolderService returns. perform hands on to the clip's onPerform in the same process.
 */
package com.hihonor.android.appclip;

import android.os.Binder;
import android.os.Bundle;

public class AppClipProxy extends Binder {
    private final AppClipBase mAppClip;

    public AppClipProxy(AppClipBase appClip) {
        mAppClip = appClip;
    }

    public PerformResult perform(Bundle data, int index, PerformResultCallback callback) {
        return mAppClip.onPerform(data, index, (callback == null) ? null : callback::onPerformed);
    }
}
