package com.hihonor.hntransgate;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix, named in robolectric.properties: Robolectric's resource table reads names as Android 9 did, while
 * Android 10 and later also take them with a leading '@', as in getIdentifier("@android:string/x", ...) of the
 * app's toolbars.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAtResourceName extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 35)
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr,
                name != null && name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }
}
