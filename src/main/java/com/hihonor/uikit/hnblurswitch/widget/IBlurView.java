package com.hihonor.uikit.hnblurswitch.widget;

import android.content.Context;
import android.view.View;

/**
 * View whose blur can be switched on and off
 *
 */
public interface IBlurView {
    /**
     * getBlurGrade
     *
     * @param context context
     * @return blur grade
     */
    int getBlurGrade(Context context);

    /**
     * getBlurView
     *
     * @return view
     */
    View getBlurView();

    /**
     * onBlur
     *
     * @param blurSwitch blurSwitch
     * @param isEnable isEnable
     */
    void onBlur(HnBlurSwitch blurSwitch, boolean isEnable);

    /**
     * createBlurSwitch
     *
     * @param context context
     * @param blurParameter getBlurGrade
     * @param bottomView getBlurView
     * @return HnBlurSwitch
     */
    default HnBlurSwitch createBlurSwitch(Context context, int blurParameter, View bottomView) {
        // The default builds a new HnBlurSwitch on every call. The constructor takes the view
        // before the grade, the reverse of this method's parameter order.
        return new HnBlurSwitch(context, bottomView, blurParameter);
    }
}
