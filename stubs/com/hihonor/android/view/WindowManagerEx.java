/*
 * Stand-in for the Honor OS framework's view WindowManagerEx. Blur support is read from the AOSP properties that
 * decide cross-window blur. LayoutParamsEx writes the AOSP WindowManager.LayoutParams fields where there are ones;
 * the Honor-only window flags, private flags, side mode and blur style have none and leave the params as they are.
 */
package com.hihonor.android.view;

import android.os.SystemProperties;
import android.view.WindowManager;

public class WindowManagerEx {
    public static boolean getBlurFeatureEnabled() {
        return SystemProperties.getBoolean("ro.surface_flinger.supports_background_blur", false)
                && !SystemProperties.getBoolean("persist.sys.sf.disable_blurs", false);
    }

    /**
     * Honor extensions of one window's layout params.
     */
    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public static void setDisplayCutoutModeAlways(WindowManager.LayoutParams params) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        public void setTrustedOverlay(WindowManager.LayoutParams params) {
            params.setTrustedOverlay();
        }

        public void addHwFlags(int flags) {
        }

        public void clearHwFlags(int flags) {
        }

        public void addHnPrivateFlags(int flags) {
        }

        public void clearHnPrivateFlags(int flags) {
        }

        public void setDisplaySideMode(int mode) {
        }

        public void setBlurStyle(int style) {
        }
    }
}
