package com.hihonor.uikit.hwcolumnsystem.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Responsive column grid. The window width sets the number of columns (4 below 600dp, 8 below
 * 840dp, else 12); the columns fill the width between two margins with gutters between them. The
 * column type picks how many columns a widget of that kind spans.
 */
public class HwColumnSystem {
    /**
     * Content: spans the whole grid.
     */
    public static final int TYPE_CONTENT = 0;

    /**
     * Bubbles and tips: 3 of 4 columns, 4 of 8 or 12.
     */
    public static final int TYPE_BUBBLE = 16;

    private static final int COLUMNS_SMALL = 4;

    private static final int COLUMNS_MEDIUM = 8;

    private static final int COLUMNS_LARGE = 12;

    private static final float WIDTH_MEDIUM_DP = 600f;

    private static final float WIDTH_LARGE_DP = 840f;

    private static final float MARGIN_DP = 24f;

    private static final float GUTTER_DP = 24f;

    private int mColumnType;

    private int mWidth;

    private float mDensity = 1f;

    private int mTotalColumnCount = COLUMNS_SMALL;

    private int mMargin;

    private int mGutter;

    private float mSingleColumnWidth;

    public HwColumnSystem(Context context) {
        this(context, TYPE_CONTENT);
    }

    public HwColumnSystem(Context context, int columnType) {
        mColumnType = columnType;
        updateConfigation(context);
    }

    public void setColumnType(int columnType) {
        mColumnType = columnType;
    }

    /**
     * Lays the grid out over the context's display.
     */
    public void updateConfigation(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        updateConfigation(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /**
     * Lays the grid out over a window of the given size.
     *
     * @param context context
     * @param width window width in pixels
     * @param height window height in pixels
     * @param density display density
     */
    public void updateConfigation(Context context, int width, int height, float density) {
        mWidth = width;
        mDensity = density > 0 ? density : 1f;
        float widthDp = width / mDensity;
        if (widthDp < WIDTH_MEDIUM_DP) {
            mTotalColumnCount = COLUMNS_SMALL;
        } else if (widthDp < WIDTH_LARGE_DP) {
            mTotalColumnCount = COLUMNS_MEDIUM;
        } else {
            mTotalColumnCount = COLUMNS_LARGE;
        }
        mMargin = Math.round(MARGIN_DP * mDensity);
        mGutter = Math.round(GUTTER_DP * mDensity);
        float content = mWidth - 2f * mMargin - (mTotalColumnCount - 1) * (float) mGutter;
        mSingleColumnWidth = Math.max(0f, content / mTotalColumnCount);
    }

    public int getTotalColumnCount() {
        return mTotalColumnCount;
    }

    public int getGutter() {
        return mGutter;
    }

    public float getSingleColumnWidth() {
        return mSingleColumnWidth;
    }

    /**
     * Width of a span of columns, with the gutters inside it.
     *
     * @param columnCount number of columns, capped at the total
     * @return width in pixels
     */
    public float getColumnWidth(int columnCount) {
        int count = Math.max(0, Math.min(columnCount, mTotalColumnCount));
        if (count == 0) {
            return 0f;
        }
        return count * mSingleColumnWidth + (count - 1) * mGutter;
    }

    /**
     * Width that a widget of the current column type should take.
     *
     * @return width in pixels
     */
    public int getSuggestWidth() {
        int span = mTotalColumnCount;
        if (mColumnType == TYPE_BUBBLE) {
            span = mTotalColumnCount == COLUMNS_SMALL ? 3 : 4;
        }
        return (int) getColumnWidth(span);
    }
}
