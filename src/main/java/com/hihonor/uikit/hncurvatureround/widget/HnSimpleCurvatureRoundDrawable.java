/*
 * Fills its bounds with one background color in a rounded shape built by HnCurvatureRoundUtils.
 * onBoundsChange stores the bounds, optionally inset for padding and radius, in mBoundsF and
 * mBoundsI. draw rebuilds the path from mBoundsF on every call with round type 1, while getOutline
 * reports a plain rounded rect from mBoundsI. The color comes from a ColorStateList resolved
 * against the drawable state. An optional tint is applied as a PorterDuff color filter only while
 * drawing, and only when no other color filter is set.
 */
package com.hihonor.uikit.hncurvatureround.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HnSimpleCurvatureRoundDrawable extends Drawable {
    /**
     * Used for the gap a circular corner leaves at its edge: (1 - cos45) * radius, about 0.293 *
     * radius.
     */
    private static final double COS_45 = Math.cos(Math.toRadians(45.0d));
    private ColorStateList mBackground;
    private final Rect mBoundsI;
    /**
     * When true, updateBounds shrinks the drawn and outline bounds by the padding values below; it
     * is false by default.
     */
    private boolean mIsInsetForPadding = false;
    private boolean mIsInsetForRadius = true;
    private float mRadius;
    /**
     * Context handed to the path builder; if it is null, the builder looks up the application
     * context.
     */
    private Context mContex;
    private Resources mResources;
    private float mPadding;
    private final Paint mPaint;
    private final RectF mBoundsF;
    private Path mPath;

    /**
     * Horizontal inset is the padding plus the corner gap when isInsetForRadius is set; for
     * example, padding 4 and radius 20 give 4 + 0.293 * 20 ≈ 9.86.
     */
    private float calculateHorizontalPadding(float drawablePadding, float radius, boolean isInsetForRadius) {
        float newDrawablePadding;
        if (isInsetForRadius) {
            newDrawablePadding = (float) (drawablePadding + (1.0 - COS_45) * radius);
        } else {
            newDrawablePadding = drawablePadding;
        }
        return newDrawablePadding;
    }

    /**
     * Vertical inset scales the padding by 1.5 before adding the corner gap; padding 4 and radius
     * 20 give 6 + 5.86 ≈ 11.86.
     */
    private float calculateVerticalPadding(float drawablePadding, float radius, boolean isInsetForRadius) {
        if (isInsetForRadius) {
            return (float) (drawablePadding * 1.5f + (1.0 - COS_45) * radius);
        }
        return 1.5f * drawablePadding;
    }

    private ColorStateList mTint;
    private PorterDuffColorFilter mTintFilter;
    private PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;

    public HnSimpleCurvatureRoundDrawable(int background, float radius, Context context) {
        mPath = new Path();
        mRadius = radius;
        mPaint = new Paint(5);
        // mPaint must exist before this call because setBackground colors it for the current
        // state.
        setBackground(ColorStateList.valueOf(background));
        mBoundsF = new RectF();
        mBoundsI = new Rect();
        this.mContex = context;
    }

    private PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null) {
            return null;
        }
        // Uses the tint color for the current state, or 0 if none matches; onStateChange rebuilds
        // the filter.
        return new PorterDuffColorFilter(tint.getColorForState(getState(), 0), tintMode);
    }

    private void setBackground(ColorStateList background) {
        if (background == null) {
            background = ColorStateList.valueOf(0);
        }
        mBackground = background;
        mPaint.setColor(background.getColorForState(getState(), mBackground
                .getDefaultColor()));
    }

    /**
     * Null falls back to the drawable's current bounds.
     */
    private void updateBounds(Rect bounds) {
        if (bounds == null) {
            bounds = getBounds();
        }
        mBoundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        mBoundsI.set(bounds);
        if (mIsInsetForPadding) {
            // Insets are rounded up with ceil; the 9.86 and 11.86 above become 10 and 12 px on
            // each side.
            int horizontalInset = (int) Math.ceil((double) calculateHorizontalPadding(mPadding, mRadius,
                mIsInsetForRadius));
            mBoundsI.inset(horizontalInset, (int) Math.ceil((double)calculateVerticalPadding(mPadding, mRadius,
                mIsInsetForRadius)));
            // The float bounds copy the inset integer rect, so drawing and the outline cover the
            // same area.
            mBoundsF.set(mBoundsI);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = mPaint;
        boolean clearColorFilter = false;
        // The tint is applied only when no filter was set through setColorFilter, and it is
        // removed afterwards so it does not stay on the paint.
        if (!(mTintFilter == null || paint.getColorFilter() != null)) {
            paint.setColorFilter(mTintFilter);
            clearColorFilter = true;
        }
        // Passing null makes the builder allocate a path, which is copied into mPath; before the
        // first bounds change mBoundsF is empty and an empty path is drawn.
        mPath.set(HnCurvatureRoundUtils.getRoundPathWithType(this.mContex, null,
            HnCurvatureRoundUtils.getWidgetsRoundType(), mBoundsF, mRadius));
        canvas.drawPath(mPath, paint);
        if (clearColorFilter) {
            paint.setColorFilter(null);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline is a standard rounded rect, not the path drawn in draw.
        outline.setRoundRect(mBoundsI, mRadius);
    }

    public float getRadius() {
        return mRadius;
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs) throws IOException,
        XmlPullParserException {
        super.inflate(resources, parser, attrs);
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attrs,
        Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(resources, parser, attrs, theme);
        mResources = resources;
    }

    @Override
    public boolean isStateful() {
        // Stateful when the tint or background varies by state, so the framework calls
        // onStateChange.
        ColorStateList colorStateList = mTint;
        if (colorStateList != null && colorStateList.isStateful()) {
            return true;
        }
        ColorStateList colorStateList2 = mBackground;
        if ((colorStateList2 != null && colorStateList2.isStateful()) || super.isStateful()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        ColorStateList colorStateList = mBackground;
        // Recolors only when the color for the new state differs. It returns true whenever a tint
        // and mode exist, so the rebuilt filter gets drawn.
        int newColor = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
        boolean changed = newColor != mPaint.getColor();
        if (changed) {
            mPaint.setColor(newColor);
        }
        ColorStateList colorStateList2 = mTint;
        if (colorStateList2 == null || mTintMode == null) {
            return changed;
        }
        mTintFilter = createTintFilter(colorStateList2, mTintMode);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mTint = tint;
        // The filter is recomputed against the current state, and invalidateSelf requests a
        // redraw.
        mTintFilter = createTintFilter(tint, mTintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        mTintFilter = createTintFilter(mTint, tintMode);
        invalidateSelf();
    }
}
