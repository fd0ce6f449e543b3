/* Stand-in for the Honor OS framework's HwNotchSizeUtil: no notch corner is configured, so its radius is 0. */
package com.hihonor.android.util;

public class HwNotchSizeUtil {
    public static int getNotchCorner() {
        return 0;
    }
}
