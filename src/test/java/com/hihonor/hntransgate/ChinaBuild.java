package com.hihonor.hntransgate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Host: a China build of the device (ro.product.locale.region=CN). The app reads the region once, when its classes
 * load, so a test runs on this build in a sandbox of its own, shared by every test that names it:
 * {@code @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)} (Robolectric keeps one sandbox
 * per set of instrumented packages; this one names only this class).
 */
@Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
public class ChinaBuild extends ShadowSystemProperties {
    public static final String SANDBOX = "com.hihonor.hntransgate.ChinaBuild";

    @Implementation
    protected static String native_get(String key) {
        return native_get(key, "");
    }

    @Implementation
    protected static String native_get(String key, String def) {
        return "ro.product.locale.region".equals(key) ? "CN" : ShadowSystemProperties.native_get(key, def);
    }
}
