package com.dorbebex.updater.upsdk;

/**
 * Version of this SDK, sent to the market as "sdkVersion".
 */
public final class BuildConfig {
    public static final int versionCode = 1;

    private BuildConfig() {
    }
}
