/*
 * Festival checks that always answer no: every boolean method returns false and the GIF source
 * method returns an empty string.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;

public abstract class FestivalTimerUtils {

    public static boolean hasFestivalService(Context mContext) {
        return false;
    }

    public static String getFestivalServiceGifSrc() {
        return "";
    }

    public static boolean isSpringFestivalTime() {
        return false;
    }

    public static boolean isFireworksTime() {
        return false;
    }
}
