/*
 * A stateful drawable: onStateChange records whether state_hovered is in the state set, and draw
 * paints only while that flag or the force flag is set. The paint alpha combines the colour's own
 * alpha with the value from setAlpha, so setAlpha fades the highlight without replacing its
 * colour. Each setter invalidates so the owner redraws.
 */
package com.hihonor.uikit.hwcommon.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Hover highlight: a rounded rect in the hover colour, drawn while the owner is hovered (or always,
 * when forced), inside the given rect or else the bounds.
 */
public class HnHoveredDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mDrawRect = new RectF();
    private final float mRadius;
    private Rect mRect;
    private boolean mIsForceDrawBackground;
    private boolean mIsHovered;
    private final int mColor;
    private int mAlpha = 255;

    public HnHoveredDrawable(Context context, float radius, int color) {
        mRadius = radius;
        mColor = color;
    }

    public void setIsForceDrawBackground(boolean isForceDrawBackground) {
        mIsForceDrawBackground = isForceDrawBackground;
        invalidateSelf();
    }

    public void setRect(Rect rect) {
        // Copies the rect so later changes by the caller do not move the highlight; null falls
        // back to the bounds at draw time.
        mRect = rect == null ? null : new Rect(rect);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean isHovered = false;
        for (int item : state) {
            if (item == android.R.attr.state_hovered) {
                isHovered = true;
                break;
            }
        }
        if (isHovered == mIsHovered) {
            // Returning false when hover did not change tells the owner that no redraw is needed.
            return false;
        }
        mIsHovered = isHovered;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mIsHovered && !mIsForceDrawBackground) {
            return;
        }
        mPaint.setColor(mColor);
        // Scales the colour's alpha by mAlpha: a colour alpha of 128 stays 128 with mAlpha 255,
        // and becomes 128*128/255 = 64 with mAlpha 128.
        mPaint.setAlpha(Color.alpha(mColor) * mAlpha / 255);
        mDrawRect.set(mRect != null ? mRect : getBounds());
        canvas.drawRoundRect(mDrawRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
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
