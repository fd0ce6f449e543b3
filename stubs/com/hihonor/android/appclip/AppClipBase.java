/* Stand-in for the Honor OS framework's AppClipBase: one app clip served by an AppClipHolderService. */
package com.hihonor.android.appclip;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public abstract class AppClipBase {
    private final Context mContext;

    public AppClipBase(AppClipInfo appClipInfo, Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract void onSetDisplaySize(int orientation, int width, int height);

    public abstract PerformResult onPerform(Bundle data, int index, PerformCallback callback);

    public abstract List onGetParameters(int index);
}
