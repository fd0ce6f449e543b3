/* Stand-in for the Honor OS framework's app WindowManagerEx: no navigation bar is reported visible. */
package com.hihonor.android.app;

public class WindowManagerEx {
    public static boolean isNavigationBarVisible() {
        return false;
    }
}
