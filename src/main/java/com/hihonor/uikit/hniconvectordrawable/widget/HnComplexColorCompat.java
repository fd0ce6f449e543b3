package com.hihonor.uikit.hniconvectordrawable.widget;

import android.content.res.Resources;
import android.graphics.Shader;

import androidx.core.content.res.ComplexColorCompat;

/**
 * Fill or stroke colour of a path: a plain colour, a state colour list or a gradient.
 */
public final class HnComplexColorCompat {
    private final ComplexColorCompat mColor;

    HnComplexColorCompat(ComplexColorCompat color) {
        mColor = color;
    }

    /**
     * @return the colour or gradient of the resource, or null when it cannot be read
     */
    public static HnComplexColorCompat inflate(Resources resources, int resId, Resources.Theme theme) {
        ComplexColorCompat color = ComplexColorCompat.inflate(resources, resId, theme);
        return color == null ? null : new HnComplexColorCompat(color);
    }

    public boolean isGradient() {
        return mColor.isGradient();
    }

    public Shader getShader() {
        return mColor.getShader();
    }

    public int getColor() {
        return mColor.getColor();
    }

    public void setColor(int color) {
        mColor.setColor(color);
    }

    public boolean isStateful() {
        return mColor.isStateful();
    }

    public boolean onStateChanged(int[] state) {
        return mColor.onStateChanged(state);
    }

    /**
     * @return true when painting with it shows anything
     */
    public boolean willDraw() {
        return mColor.willDraw();
    }
}
