package com.hihonor.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the widget set: a ViewPager that takes an HwPagerAdapter.
 */
public class HwViewPager extends ViewPager {
    /**
     * Offset a drag must reach to turn the page.
     */
    private static final float PAGE_THRESHOLD = 0.3f;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public HwPagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        return adapter instanceof HwPagerAdapter ? (HwPagerAdapter) adapter : null;
    }

    public float getPageThreshold() {
        return PAGE_THRESHOLD;
    }

    /**
     * Whether the pages wrap around; this pager runs from the first page to the last.
     *
     * @return false
     */
    public boolean isSupportLoop() {
        return false;
    }
}
