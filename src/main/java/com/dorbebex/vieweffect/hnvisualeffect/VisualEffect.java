/*
 * Paints a shape with up to three stacked paints, chosen by the bits of an effect mask taken from
 * EffectBuilder. The constructor fixes the colours and the shadow paint. draw paints nothing until
 * the shape has a positive size, and resize gives it that size and builds the gradient and light
 * shaders. setRadius swaps in a new round-rect outline and keeps the current size.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import java.util.Arrays;

/**
 * Fills a shape with up to three layers, bottom to top: a shadow, a horizontal gradient and a
 * light spot that falls from the top centre. A layer whose colours were not given is skipped.
 */
public class VisualEffect {
    public static final int EFFECT_SHADOW = 1;
    public static final int EFFECT_GRADIENT = 2;
    public static final int EFFECT_LIGHT = 4;

    private static final float SHADOW_RADIUS_DP = 4.0f;
    private static final float SHADOW_DY_DP = 1.0f;

    private final int mEffect;
    private final int[] mGradientColors;
    private final int[] mLightColors;
    private final float mDensity;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Shape mShape;
    /**
     * -1 means no radius has been set, so the first call with any other value goes through.
     */
    private float mRadius = -1.0f;

    VisualEffect(EffectBuilder builder) {
        mEffect = builder.mEffect;
        mShape = builder.mShape;
        mGradientColors = builder.mGradientColors;
        mLightColors = builder.mLightColors;
        // Without resources the density is 1, so the dp sizes become pixels one to one.
        mDensity = builder.mResources != null ? builder.mResources.getDisplayMetrics().density : 1.0f;
        mShadowPaint.setColor(builder.mShadowColor);
        // The shadow uses the shadow colour with a 4 dp blur and a 1 dp downward offset; at
        // density 3 that is 12 px and 3 px.
        mShadowPaint.setShadowLayer(SHADOW_RADIUS_DP * mDensity, 0, SHADOW_DY_DP * mDensity, builder.mShadowColor);
    }

    /**
     * Gives every corner of a round-rect shape the same radius. Other shapes keep their outline.
     */
    public void setRadius(float radius) {
        if (radius == mRadius || !(mShape instanceof RoundRectShape)) {
            return;
        }
        mRadius = radius;
        // RoundRectShape takes an x and a y radius for each corner, so filling all eight values
        // gives four equal round corners.
        float[] radii = new float[8];
        Arrays.fill(radii, radius);
        // The size is read first because the new shape starts at zero size, and draw would skip
        // it.
        float width = mShape.getWidth();
        float height = mShape.getHeight();
        mShape = new RoundRectShape(radii, null, null);
        mShape.resize(width, height);
    }

    /**
     * Sizes the shape and the colour shaders; an unchanged size keeps them.
     */
    public void resize(int width, int height) {
        // The early return needs a gradient shader, so without gradient colours every call resizes
        // again.
        if (mShape == null || (mShape.getWidth() == width && mShape.getHeight() == height
                && mGradientPaint.getShader() != null)) {
            return;
        }
        mShape.resize(width, height);
        if (mGradientColors != null && mGradientColors.length >= 2) {
            mGradientPaint.setShader(new LinearGradient(0, 0, width, 0, mGradientColors, null,
                    Shader.TileMode.CLAMP));
        }
        // The light is centred on the top edge with a radius of half the width, e.g. width 200
        // gives centre (100, 0) and radius 100. A zero width would give a zero radius and is
        // skipped.
        if (mLightColors != null && mLightColors.length >= 2 && width > 0) {
            mLightPaint.setShader(new RadialGradient(width / 2.0f, 0, width / 2.0f, mLightColors, null,
                    Shader.TileMode.CLAMP));
        }
    }

    public void draw(Canvas canvas) {
        if (canvas == null || mShape == null || mShape.getWidth() <= 0 || mShape.getHeight() <= 0) {
            return;
        }
        if ((mEffect & EFFECT_SHADOW) != 0) {
            mShape.draw(canvas, mShadowPaint);
        }
        if ((mEffect & EFFECT_GRADIENT) != 0 && mGradientPaint.getShader() != null) {
            mShape.draw(canvas, mGradientPaint);
        }
        if ((mEffect & EFFECT_LIGHT) != 0 && mLightPaint.getShader() != null) {
            mShape.draw(canvas, mLightPaint);
        }
    }
}
