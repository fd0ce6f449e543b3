package com.hihonor.uikit.hnblurbasepattern.widget;

import android.view.View;

/**
 * Pairs a fragment page position with the view that acts as its blur area.
 */
public class HnBlurFragmentInfo {
    /**
     * Member - mPosition.
     * The fragmentPosition, blurBarObject saved to identify the blurBarObject of every fragmentPage
     */
    private int mPosition;
    /**
     * Member - View mBlurArea.
     * The blurBarObject of fragment, work together with the position can separate different blurBarObjects
     */
    private View mBlurArea;
    /**
     * Member - boolean mIsBlur.
     * Flag the blurBarObjects of every fragmentPage has used blur or not
     */
    private boolean mIsBlur;

    /**
     * Describe HnBlurFragmentInfo
     *
     * @param position position
     * @param blurArea blurArea
     */
    public HnBlurFragmentInfo(int position, View blurArea) {
        this.mPosition = position;
        this.mBlurArea = blurArea;
    }

    /**
     * Describe getBlurArea
     *
     * @return View
     */
    public View getBlurArea() {
        return mBlurArea;
    }

    /**
     * Describe isFragmentHeadView
     *
     * @return boolean
     */
    public boolean isFragmentHeadView() {
        // True for any blur area that is not a HnBlurTopContainer, including a null one. False
        // only for a top container.
        if (!(mBlurArea instanceof HnBlurTopContainer)) {
            return true;
        }
        return false;
    }

    /**
     * isBlur.
     *
     * @param isBlur isBlur
     */
    public void setBlur(boolean isBlur) {
        this.mIsBlur = isBlur;
    }

}
