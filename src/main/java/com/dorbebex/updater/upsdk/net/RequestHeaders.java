/*
 * Sets a JSON content type and a User-Agent made of the app's package name, "upsdk/" and the SDK
 * version code, such as "<package> upsdk/1".
 */
package com.dorbebex.updater.upsdk.net;

import android.content.Context;

import com.dorbebex.updater.upsdk.BuildConfig;

import okhttp3.Request;

/**
 * Headers of every request to the market server.
 */
public final class RequestHeaders {
    private RequestHeaders() {
    }

    public static void addHeaders(Context context, Request.Builder builder) {
        builder.header("Content-Type", "application/json; charset=UTF-8");
        builder.header("User-Agent", context.getPackageName() + " upsdk/" + BuildConfig.versionCode);
    }
}
