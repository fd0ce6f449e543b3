package com.hihonor.uikit.hwcommon.anim;

import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers of the focus animation, which draws a focused view slightly enlarged.
 */
public abstract class HwFocusAnimatorUtil {
    /**
     * Lets a focused view draw beyond its parents' bounds: the given parent and its ancestors stop
     * clipping their children.
     *
     * @param parent parent of the focusable view
     */
    public static void disableViewClipChildren(ViewParent parent) {
        ViewParent current = parent;
        while (current instanceof ViewGroup) {
            ((ViewGroup) current).setClipChildren(false);
            current = current.getParent();
        }
    }
}
