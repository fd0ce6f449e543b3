package com.hihonor.uikit.hnblurbasepattern.widget;

/**
 * Told when the blur of the top or bottom container turns on or off, so that views inside can
 * drop or restore their own backgrounds.
 */
public interface HnBlurCallBack {
    void topBlurEnabled();

    void topBlurDisabled();

    void bottomBlurEnabled();

    void bottomBlurDisabled();
}
