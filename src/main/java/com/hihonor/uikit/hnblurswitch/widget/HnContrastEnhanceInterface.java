package com.hihonor.uikit.hnblurswitch.widget;

/**
 * A view inside a blurred area that can raise the contrast of its content while the blur is on.
 */
public interface HnContrastEnhanceInterface {
    /**
     * @param isDoColorEnhance true to enhance, false to restore
     */
    void doChildColorEnhance(boolean isDoColorEnhance);
}
