/* Stand-in for the Honor OS framework's HnSplitScreenManagerEx: the screen is never split, so there is no info. */
package com.hihonor.android.app;

import android.os.BaseBundle;

public class HnSplitScreenManagerEx {
    public static BaseBundle getSplitScreenInfo() {
        return null;
    }
}
