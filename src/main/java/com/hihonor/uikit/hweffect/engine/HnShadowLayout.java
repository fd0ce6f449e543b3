/*
 * Keeps its own padding equal to the shadow drawable's padding, so children sit on the card while
 * the shadow fills the padding band. On each draw, onDraw sizes the drawable to the whole view
 * before the children are drawn.
 */
package com.hihonor.uikit.hweffect.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that draws a shadowed rounded card behind its content and pads the content to the card,
 * leaving room for the shadow.
 */
public class HnShadowLayout extends FrameLayout {
    private final HnShadowDrawable mShadowDrawable;

    private final Rect mShadowPadding = new Rect();

    public HnShadowLayout(Context context) {
        this(context, null);
    }

    public HnShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HnShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadowDrawable = new HnShadowDrawable(getResources());
        // FrameLayout skips onDraw by default; without this the card and its shadow would never be
        // painted.
        setWillNotDraw(false);
        // Stops children from being clipped to the padded area.
        setClipToPadding(false);
        updateShadowPadding();
    }

    public void setCornerRadius(int cornerRadius) {
        mShadowDrawable.setCornerRadius(cornerRadius);
        invalidate();
    }

    public void setShadowBaseType(int baseType) {
        mShadowDrawable.setShadowBaseType(baseType);
        invalidate();
    }

    public void setShadowLevel(int level) {
        mShadowDrawable.setShadowLevel(level);
        // The level sets the elevation and offset, so the padding must be recomputed; corner
        // radius and base type leave padding unchanged and only invalidate.
        updateShadowPadding();
    }

    private void updateShadowPadding() {
        mShadowDrawable.getPadding(mShadowPadding);
        setPadding(mShadowPadding.left, mShadowPadding.top, mShadowPadding.right, mShadowPadding.bottom);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mShadowDrawable.setBounds(0, 0, getWidth(), getHeight());
        mShadowDrawable.draw(canvas);
        super.onDraw(canvas);
    }
}
