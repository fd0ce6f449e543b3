package com.dorbebex.vieweffect.hnvisualeffect;

import android.content.res.Resources;
import android.graphics.drawable.shapes.Shape;

/**
 * Collects the layers and colours of a {@link VisualEffect}. The effect type is a set of bits:
 * {@link VisualEffect#EFFECT_SHADOW}, {@link VisualEffect#EFFECT_GRADIENT} and
 * {@link VisualEffect#EFFECT_LIGHT}, e.g. 7 draws all three and 2 only the gradient.
 */
public class EffectBuilder {
    int mEffect;
    Shape mShape;
    int[] mGradientColors;
    int[] mLightColors;
    int mShadowColor;
    Resources mResources;

    public EffectBuilder effect(int effect) {
        mEffect = effect;
        return this;
    }

    public EffectBuilder shape(Shape shape) {
        mShape = shape;
        return this;
    }

    public EffectBuilder gradientColors(int[] colors) {
        mGradientColors = colors;
        return this;
    }

    public EffectBuilder lightColors(int[] colors) {
        mLightColors = colors;
        return this;
    }

    public EffectBuilder shadowColor(int color) {
        mShadowColor = color;
        return this;
    }

    public EffectBuilder resources(Resources resources) {
        mResources = resources;
        return this;
    }

    public VisualEffect build() {
        return new VisualEffect(this);
    }
}
