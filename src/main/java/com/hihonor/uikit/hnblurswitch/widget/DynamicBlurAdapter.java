/*
 * Builds a new HnBlurSwitch from the IBlurView's grade and view on every setViewBlurEnable call,
 * passes it to onBlur with the flag, then records that flag.
 */
package com.hihonor.uikit.hnblurswitch.widget;

import android.content.Context;

/**
 * Switches blur on and off for an IBlurView
 *
 */
public class DynamicBlurAdapter {
    HnBlurSwitch mBlurSwitch;

    IBlurView mBlurView;

    Context mContext;

    boolean mIsBlurEnabled;

    public DynamicBlurAdapter(IBlurView blurView, Context context) {
        mBlurView = blurView;
        mContext = context;
    }

    public void setViewBlurEnable(boolean enable) {
        mBlurSwitch = mBlurView.createBlurSwitch(mContext, mBlurView.getBlurGrade(mContext),
                mBlurView.getBlurView());
        mBlurView.onBlur(mBlurSwitch, enable);
        mIsBlurEnabled = enable;
    }
}
