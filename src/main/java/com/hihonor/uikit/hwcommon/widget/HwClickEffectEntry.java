package com.hihonor.uikit.hwcommon.widget;

/**
 * 控件属性
 */
public class HwClickEffectEntry {
    /**
     * 控件: click区域范围的颜色
     */
    private int mClickEffectColor;

    /**
     * 控件: click区域可见时的alpha值
     */
    private float mClickEffectAlpha;

    /**
     * 控件：click效果的最小缩放比
     */
    private float mClickEffectMinRecScale;

    /**
     * 控件: click效果的最大缩比
     */
    private float mClickEffectMaxRecScale;

    /**
     * 控件: click效果的可点击区域四个角的圆角大小
     */
    private float mClickEffectCornerRadius;

    /**
     * 是否强制做缩放动画
     */
    private boolean mIsClickEffectForceDoScaleAnim;

    {
        // Colour is ARGB: black at alpha 0x0C out of 0xFF, so about 5% opaque.
        mClickEffectColor = 0x0C000000;
        mClickEffectAlpha = 1.0f;
        // Default scale range is 0.9 to 1.0. Nothing here keeps the minimum at or below the
        // maximum, so callers must set both consistently.
        mClickEffectMinRecScale = 0.9f;
        mClickEffectMaxRecScale = 1.0f;
        // No unit is fixed here; the reader of this value decides how it is applied.
        mClickEffectCornerRadius = 12.0f;
        mIsClickEffectForceDoScaleAnim = true;
    }

    /**
     * 获取 click区域范围的颜色
     *
     * @return 颜色
     */
    public int getClickEffectColor() {
        return mClickEffectColor;
    }

    /**
     * 获取 click可见时的 alpha值
     *
     * @return 值
     */
    public float getClickEffectAlpha() {
        return mClickEffectAlpha;
    }

    /**
     * 获取 click效果的最小缩放比
     *
     * @return 值
     */
    public float getClickEffectMinRecScale() {
        return mClickEffectMinRecScale;
    }

    /**
     * 获取 click效果的最大缩放比
     *
     * @return 值
     */
    public float getClickEffectMaxRecScale() {
        return mClickEffectMaxRecScale;
    }

    /**
     * 获取 click效果的可点击区域四个角的圆角大小
     *
     * @return 值
     */
    public float getClickEffectCornerRadius() {
        return mClickEffectCornerRadius;
    }

    /**
     * 获取是否强制缩放动画
     *
     * @return 值
     */
    public boolean isClickEffectForceDoScaleAnim() {
        return mIsClickEffectForceDoScaleAnim;
    }

    /**
     * 设置 click区域范围的颜色
     *
     * @param clickEffectColor 颜色
     */
    public void setClickEffectColor(int clickEffectColor) {
        // Every setter stores its value as given, with no range or consistency check, and the
        // defaults above apply until one is called.
        this.mClickEffectColor = clickEffectColor;
    }

    /**
     * 设置 click可见时的 alpha值
     *
     * @param clickEffectAlpha 值
     */
    public void setClickEffectAlpha(float clickEffectAlpha) {
        this.mClickEffectAlpha = clickEffectAlpha;
    }

    /**
     * 设置 click效果的最小缩放比
     *
     * @param clickEffectMinRecScale 值
     */
    public void setClickEffectMinRecScale(float clickEffectMinRecScale) {
        this.mClickEffectMinRecScale = clickEffectMinRecScale;
    }

    /**
     * 设置 click效果的最大缩放比
     *
     * @param clickEffectMaxRecScale 值
     */
    public void setClickEffectMaxRecScale(float clickEffectMaxRecScale) {
        this.mClickEffectMaxRecScale = clickEffectMaxRecScale;
    }

    /**
     * 设置 click效果的可点击区域四个角的圆角大小
     *
     * @param clickEffectCornerRadius 值
     */
    public void setClickEffectCornerRadius(float clickEffectCornerRadius) {
        this.mClickEffectCornerRadius = clickEffectCornerRadius;
    }

    /**
     * 设置是否强制缩放动画
     *
     * @param isClickEffectForceDoScaleAnim 值
     */
    public void setIsClickEffectForceDoScaleAnim(boolean isClickEffectForceDoScaleAnim) {
        this.mIsClickEffectForceDoScaleAnim = isClickEffectForceDoScaleAnim;
    }
}
