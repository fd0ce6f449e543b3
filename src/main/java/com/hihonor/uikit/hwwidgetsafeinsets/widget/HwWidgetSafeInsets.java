package com.hihonor.uikit.hwwidgetsafeinsets.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.uikit.hwwidgetsafeinsets.R;

/**
 * Keeps a view's content clear of the display cutout: the view's own (origin) padding plus the
 * cutout's safe inset on the left and right.
 */
public class HwWidgetSafeInsets {
    /**
     * Cutout mode (hwCutoutMode "never") that leaves the padding alone.
     */
    private static final int CUTOUT_MODE_NEVER = 1;

    private final View mView;

    private final Rect mOriginPadding = new Rect();

    private final Rect mSafeInsets = new Rect();

    private int mCutoutMode;

    private boolean mIsApplying;

    public HwWidgetSafeInsets(View view) {
        mView = view;
    }

    /**
     * Reads the cutout mode (hwCutoutMode) of the view.
     */
    public void parseHwDisplayCutout(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwDisplayCutout);
        mCutoutMode = typedArray.getInt(R.styleable.HwDisplayCutout_hwCutoutMode, 0);
        typedArray.recycle();
    }

    public void updateWindowInsets(WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            mSafeInsets.setEmpty();
        } else {
            mSafeInsets.set(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(), 0);
        }
    }

    /**
     * Records the padding the view wants without the cutout. Padding set by the insets themselves
     * is not taken as origin.
     */
    public void updateOriginPadding(int left, int top, int right, int bottom) {
        if (!mIsApplying) {
            mOriginPadding.set(left, top, right, bottom);
        }
    }

    /**
     * @param isApply true to pad the view clear of the cutout, false to restore its origin padding
     */
    public void applyDisplaySafeInsets(boolean isApply) {
        boolean isInset = isApply && mCutoutMode != CUTOUT_MODE_NEVER;
        int left = mOriginPadding.left + (isInset ? mSafeInsets.left : 0);
        int right = mOriginPadding.right + (isInset ? mSafeInsets.right : 0);
        if (left == mView.getPaddingLeft() && right == mView.getPaddingRight()
                && mOriginPadding.top == mView.getPaddingTop() && mOriginPadding.bottom == mView.getPaddingBottom()) {
            return;
        }
        mIsApplying = true;
        mView.setPadding(left, mOriginPadding.top, right, mOriginPadding.bottom);
        mIsApplying = false;
    }
}
