/*
 * Stand-in for the Honor OS framework's IntentExEx: the Honor intent flags have no AOSP counterpart, so adding one
 * leaves the intent as it is.
 */
package com.hihonor.android.content;

import android.content.Intent;

public class IntentExEx {
    public static void addHwFlags(Intent intent, int flags) {
    }
}
