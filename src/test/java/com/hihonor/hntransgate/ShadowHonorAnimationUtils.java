package com.hihonor.hntransgate;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/*
 * Host stand-in for the Honor framework's resource package "androidhnext" (id 0x02), which the device's framework
 * holds and Robolectric lacks. The app loads that package's sharp-curve interpolator by number (34078724, 0x02080004);
 * this shadow answers it with an AOSP PathInterpolator of the same curve and hands every other id on to the real call.
 * Registered for all tests and the start class in src/test/resources/robolectric.properties.
 */
@Implements(AnimationUtils.class)
public class ShadowHonorAnimationUtils {
    private static final int HNEXT_SHARP_CURVE = 34078724;

    @Implementation
    protected static Interpolator loadInterpolator(Context context, int id) {
        if (id == HNEXT_SHARP_CURVE) {
            return new PathInterpolator(0.33f, 0f, 0.67f, 1f);
        }
        return reflector(AnimationUtilsReflector.class).loadInterpolator(context, id);
    }

    @ForType(AnimationUtils.class)
    interface AnimationUtilsReflector {
        @Static
        @Direct
        Interpolator loadInterpolator(Context context, int id);
    }
}
