/*
 * Holds four corner radii for the G2 generator. The setters ignore zero and negative values, so a
 * corner that is never set, or given a non-positive value, reads as 0.
 */
package com.hihonor.uikit.hncurvatureround.widget;

class PathParameterMode {
    private float mLbRadio;
    private float mLtRadio;
    private float mRbRadio;
    private float mRtRadio;

    public float getLbRadio() {
        return mLbRadio;
    }

    public float getLtRadio() {
        return mLtRadio;
    }

    public float getRbRadio() {
        return mRbRadio;
    }

    public float getRtRadio() {
        return mRtRadio;
    }

    /**
     * A non-positive input keeps the previous value.
     */
    public void setLbRadio(float newLbRadio) {
        if (newLbRadio > 0.0f) {
            mLbRadio = newLbRadio;
        }
    }

    public void setLtRadio(float newLtRadio) {
        if (newLtRadio > 0.0f) {
            mLtRadio = newLtRadio;
        }
    }

    public void setRbRadio(float newRbRadio) {
        if (newRbRadio > 0.0f) {
            mRbRadio = newRbRadio;
        }
    }

    public void setRtRadio(float newRtRadio) {
        if (newRtRadio > 0.0f) {
            mRtRadio = newRtRadio;
        }
    }
}
