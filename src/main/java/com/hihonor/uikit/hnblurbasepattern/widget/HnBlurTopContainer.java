/*
 * Top bar container that clips its children to a rounded path and exposes that path as its
 * outline. It mirrors the bottom container, but the radius sits in the opposite entries of the
 * clip array, and there is no divider or transparent-navigation handling. The constructor keeps
 * whatever background the XML supplied and installs a card-view color when there is none, so
 * mOriginalBackground is non-null at the end of construction. Callers find the embedded top
 * pattern through getTopPattern, which scans only the direct children.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurTopPatternInterface;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hnlogger.widget.HnLogger;

public class HnBlurTopContainer extends FrameLayout {
    /**
     * Member - float mCornerRadius.
     */
    private float mCornerRadius;

    /**
     * Member - Path mPath.
     */
    private Path mPath = new Path();

    /**
     * Member - RectF mRectF.
     */
    private RectF mRectF = new RectF();

    /**
     * Member - int mCountableBlurState.
     */
    protected int mCountableBlurState = 0;

    /**
     * Member - Drawable mOriginalBackground.
     * Use mOriginalBackground to save original background drawable.
     */
    protected Drawable mOriginalBackground;

    /**
     * A Drawable with transparent color.
     */
    protected Drawable mBlurredBackground;

    /**
     * HnBlurTopContainer.
     *
     * @param context context
     * @param attrs attrs
     */
    public HnBlurTopContainer(Context context, AttributeSet attrs) {
        this (context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    /**
     * HnBlurTopContainer.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HnBlurTopContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOriginalBackground = getBackground();
        mBlurredBackground = new ColorDrawable(Color.TRANSPARENT);
        if (mOriginalBackground == null) {
            mOriginalBackground = new ColorDrawable(
                    getResources().getColor(R.color.magic_color_bg_cardview));
            setBackground(mOriginalBackground);
        }
        setClickable(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        mPath.reset();
        // A zero radius leaves the path empty and skips the outline; here the radius fills the
        // last four entries of the clip array and the first four are zero.
        if (Float.compare(mCornerRadius, 0) != 0) {
            float[] clipPadding = new float[]{0, 0, 0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius};
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mRectF.set(0f, 0f, width, height);
            HnCurvatureRoundUtils.clipCanvasWithType(getContext(), canvas,
                    mPath, HnCurvatureRoundUtils.getWidgetsRoundType(this),
                    mRectF, clipPadding);
            // The provider reads mPath when the outline is queried, so it picks up the path built
            // just above.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setPath(mPath);
                }
            });
            setClipToOutline(true);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Takes effect on the next dispatchDraw; no invalidate is requested here.
     */
    protected void setTopCornerRadius(float radius) {
        mCornerRadius = radius;
    }

    /**
     * Returns the first direct child, in child order, that implements HnBlurTopPatternInterface;
     * deeper descendants are not searched. When none matches, an error is logged and null is
     * returned, so callers must handle null.
     */
    public HnBlurTopPatternInterface getTopPattern() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof HnBlurTopPatternInterface) {
                return (HnBlurTopPatternInterface) view;
            }
        }
        HnLogger.error("HnBlurTopContainer", "getTopPattern is null!");
        return null;
    }
}
