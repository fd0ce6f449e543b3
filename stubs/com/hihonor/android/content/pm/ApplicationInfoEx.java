/*
 * Stand-in for the Honor OS framework's ApplicationInfoEx: the Honor split-plugin version codes and flags are not
 * held by the AOSP ApplicationInfo, so both reads answer null (no plugin splits).
 */
package com.hihonor.android.content.pm;

import android.content.pm.ApplicationInfo;

public class ApplicationInfoEx {
    public static int[] getSplitVersionCodes(ApplicationInfo info) {
        return null;
    }

    public static int[] getHwSplitFlags(ApplicationInfo info) {
        return null;
    }
}
