/*
 * Stand-in for the Honor OS framework's AppClipIntent: a query of the app clip catalogue by action and clip types, or
 * the id of one app clip to bind. The query flags and extras steer the cloud catalogue, which AppClipManager's
 * registry does not use, so they are taken and not kept.
 */
package com.hihonor.android.appclip;

import android.os.Bundle;

import java.util.Set;

public class AppClipIntent {
    private String mAction;

    private String mAppClipId;

    private Set<Integer> mAppClipTypes;

    public AppClipIntent() {
    }

    public AppClipIntent(String action) {
        mAction = action;
    }

    public String getAction() {
        return mAction;
    }

    public String getAppClipId() {
        return mAppClipId;
    }

    public void setAppClipId(String appClipId) {
        mAppClipId = appClipId;
    }

    public Set<Integer> getAppClipTypes() {
        return mAppClipTypes;
    }

    public void setAppClipTypes(Set<Integer> types) {
        mAppClipTypes = types;
    }

    public void setQueryFlags(int flags) {
    }

    public void setQueryFlags(int flag, Object value) {
    }

    public void putExtra(String key, Bundle value) {
    }
}
