/* Stand-in for the Honor OS framework's HwPCManagerEx: no PC is connected and nothing is cast. */
package com.hihonor.android.pc;

public class HwPCManagerEx {
    public static int getDeviceConnectMode() {
        return 0;
    }

    public static boolean isInSinkWindowsCastMode() {
        return false;
    }
}
