/*
 * Stand-in for the Honor OS framework's HwFoldScreenManagerEx: the device does not fold, so its fold state and
 * display mode stay 0 (unknown) and no display mode change is ever reported.
 */
package com.hihonor.android.fsm;

public class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        return false;
    }

    public static boolean isVerticalInwardFoldDevice() {
        return false;
    }

    public static int getFoldableState() {
        return 0;
    }

    public static int getDisplayMode() {
        return 0;
    }

    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
    }

    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
    }

    /**
     * Told when the fold display mode changes.
     */
    public interface FoldDisplayModeListener {
        void onScreenDisplayModeChange(int displayMode);
    }
}
