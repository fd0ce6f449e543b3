package com.hihonor.uikit.hweffect.engine;

import android.graphics.Canvas;
import android.view.View;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Background blur of registered views. The device's compositor blurs what lies behind a target;
 * the engine paints the target's overlay colour on top. A target shows blur only while it is
 * enabled and the device blurs windows.
 */
public final class HwBlurEngine {
    private static final int DEFAULT_OVERLAY_ALPHA = 0x99;

    private static final HwBlurEngine INSTANCE = new HwBlurEngine();

    private final Map<View, Target> mTargets = new WeakHashMap<>();

    private static class Target {
        private boolean mIsEnabled;
        private int mOverlayColor = DEFAULT_OVERLAY_ALPHA << 24;
    }

    private HwBlurEngine() {
    }

    public static HwBlurEngine getInstance() {
        return INSTANCE;
    }

    /**
     * @param view view whose background is blurred
     * @param blurType blur material, chosen by the compositor's blur of the window
     */
    public void addBlurTargetView(View view, int blurType) {
        if (view != null && !mTargets.containsKey(view)) {
            mTargets.put(view, new Target());
        }
    }

    public void removeBlurTargetView(View view) {
        mTargets.remove(view);
    }

    public void setTargetViewBlurEnable(View view, boolean isEnable) {
        Target target = mTargets.get(view);
        if (target != null) {
            target.mIsEnabled = isEnable;
            view.invalidate();
        }
    }

    public void setTargetViewOverlayColor(View view, int color) {
        Target target = mTargets.get(view);
        if (target != null) {
            target.mOverlayColor = color;
            view.invalidate();
        }
    }

    /**
     * @return true when the view is a target with blur on and the device blurs windows
     */
    public boolean isShowHwBlur(View view) {
        Target target = mTargets.get(view);
        return target != null && target.mIsEnabled && HnBlurSwitch.isDeviceBlurAbilityOn(view.getContext());
    }

    /**
     * Paints the overlay of a blurred target over its bounds.
     */
    public void draw(Canvas canvas, View view) {
        Target target = mTargets.get(view);
        if (canvas != null && target != null) {
            canvas.drawColor(target.mOverlayColor);
        }
    }
}
