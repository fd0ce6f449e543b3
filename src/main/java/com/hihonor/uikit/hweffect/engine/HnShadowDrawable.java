package com.hihonor.uikit.hweffect.engine;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Shadow of a rounded card. The card fills the bounds less the padding that the shadow needs
 * (the elevation on every side, plus the downward offset at the bottom); the shadow falls around
 * it. Levels 0 to 3 go from no shadow to a deep one; base type 1 is a solid surface's darker
 * shadow, any other a blurred surface's lighter one.
 */
public class HnShadowDrawable extends Drawable {
    /**
     * Per level: downward offset and elevation, in dp.
     */
    private static final int[][] LEVELS = {{0, 0}, {2, 8}, {4, 16}, {8, 24}};

    private static final int SOLID_SHADOW_COLOR = 0x33000000;

    private static final int BLUR_SHADOW_COLOR = 0x1F000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mCardRect = new RectF();

    private float mDensity;

    private float mCornerRadius;

    private int mShadowLevel = 2;

    private int mShadowBaseType;

    private int mCardColor = 0xFFFFFFFF;

    public HnShadowDrawable() {
        this(Resources.getSystem());
    }

    /**
     * @param resources resources whose density sizes the shadow
     */
    public HnShadowDrawable(Resources resources) {
        mDensity = resources.getDisplayMetrics().density;
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        super.inflate(resources, parser, attrs, theme);
        mDensity = resources.getDisplayMetrics().density;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * @param level 0 (none) to 3 (deepest); other values are clamped
     */
    public void setShadowLevel(int level) {
        mShadowLevel = Math.max(0, Math.min(LEVELS.length - 1, level));
        invalidateSelf();
    }

    /**
     * @param baseType 1 for a solid surface, any other value for a blurred one
     */
    public void setShadowBaseType(int baseType) {
        mShadowBaseType = baseType;
        invalidateSelf();
    }

    private int getElevation() {
        return Math.round(LEVELS[mShadowLevel][1] * mDensity);
    }

    private int getOffsetY() {
        return Math.round(LEVELS[mShadowLevel][0] * mDensity);
    }

    @Override
    public boolean getPadding(Rect padding) {
        int elevation = getElevation();
        padding.set(elevation, elevation, elevation, elevation + getOffsetY());
        return elevation > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int elevation = getElevation();
        mCardRect.set(bounds.left + elevation, bounds.top + elevation, bounds.right - elevation,
                bounds.bottom - elevation - getOffsetY());
        int alpha = mPaint.getAlpha();
        mPaint.setColor(mCardColor);
        mPaint.setAlpha(alpha);
        if (elevation > 0) {
            mPaint.setShadowLayer(elevation / 2f, 0f, getOffsetY(),
                    mShadowBaseType == 1 ? SOLID_SHADOW_COLOR : BLUR_SHADOW_COLOR);
        } else {
            mPaint.clearShadowLayer();
        }
        canvas.drawRoundRect(mCardRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
