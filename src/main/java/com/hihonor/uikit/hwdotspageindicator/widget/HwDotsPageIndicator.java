/*
 * Links a HwViewPager to the dots drawn by HnDotsIndicator. setViewPager registers this view as
 * the pager's page-change listener and as a data-set observer on its adapter, so the dot count
 * follows the adapter. Each scroll callback decides whether the page counts as turned, using the
 * pager's threshold, starts the dots animation when scrolling settles, and passes the event on to
 * an optional external listener. Auto-play posts a runnable on a Handler that moves the pager one
 * page ahead. The runnable posts itself again while mIsAutoPlay stays set, and attaching or
 * detaching the view starts or cancels it.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwdotspageindicator.R;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

public class HwDotsPageIndicator extends HnDotsIndicator implements HwViewPager.OnPageChangeListener {
    private Handler mAutoPlayHandler;

    private int mDelayTime = 5000;

    private boolean mIsAttached;

    private float mPageThreshold;

    private HwViewPager.OnPageChangeListener mPageChangeListener;

    private HwViewPager mViewPager;

    private HwPagerAdapter mObservedAdapter;

    private DataSetObserver mDataSetObserver;

    /**
     * Without looping, the last page jumps back to page 0 with no animation. Otherwise currentItem
     * + 1 is animated in, so with looping on and 4 pages, page 3 asks for index 4. The runnable
     * posts itself again only while auto-play is on. With no pager, no adapter or fewer than two
     * pages, it logs a warning and is not posted again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            String warningMessage;
            if (mViewPager == null || mViewPager.getAdapter() == null) {
                warningMessage = "Runnable, mViewPager=" + mViewPager;
            } else {
                HwPagerAdapter pagerAdapter = mViewPager.getAdapter();
                int count = pagerAdapter.getCount();
                if (count < 2) {
                    warningMessage = "the page count is less than two";
                } else {
                    int currentItem = mViewPager.getCurrentItem();
                    if (!mViewPager.isSupportLoop() && currentItem == count - 1) {
                        mViewPager.setCurrentItem(0, false);
                    } else {
                        int curPosition = currentItem + 1;
                        mViewPager.setCurrentItem(curPosition, true);
                    }
                    if (mIsAutoPlay) {
                        mAutoPlayHandler.postDelayed(mRunnable, mDelayTime);
                    }
                    return;
                }
            }
            HnLogger.warning("HwDotsPageIndicator", warningMessage);
        }
    };

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwDotsPageIndicatorStyle);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(this.getContext(), attrs, defStyleAttr);
        initDiffData();
    }

    private void initDiffData() {
        // In the layout editor there is no pager, so three dots are drawn as a preview.
        if (isInEditMode()) {
            mPageCount = 3;
        }
        if (mIsAutoPlay) {
            initHandle();
        }
        // Auto-play restarts with the stored delay on attach. On detach the pending tick is
        // removed, so it does not fire for a view that is not in a window.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mIsAttached = true;
                if (mIsAutoPlay) {
                    startAutoPlay(mDelayTime);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mIsAttached = false;
                if (mIsAutoPlay && mAutoPlayHandler != null) {
                    mAutoPlayHandler.removeCallbacks(mRunnable);
                }
            }
        });
    }

    private void initHandle() {
        mAutoPlayHandler = new Handler();
    }

    public String getHonorWidgetName() {
        return HwDotsPageIndicator.class.getName();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 2 is the settling scroll state
        if (state == 2) {
            startDotsAnimation();
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example with threshold 0.5 and current page 2 of 5: scrolling forward gives position 2
        // and offset 0.6, which counts as turned. Scrolling back gives position 1 and offset 0.4
        // <= 0.5, which also counts as turned. On the last page, scrolling forward never counts.
        mIsTurnedPages = position == mCurrentPage
                && positionOffset >= mPageThreshold
                && mPageCount - 1 != mCurrentPage
                || position != mCurrentPage && positionOffset <= 1 - mPageThreshold;
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int index = 1;
        // The constant 1 is passed as the third argument in place of positionOffsetPixels.
        super.onPageScrolled(position, positionOffset, index);
    }

    @Override
    public void onPageSelected(int position) {
        // While detached, the indicator jumps straight to the pager's current item with no
        // animation.
        if (mIsAttached) {
            setSelectedPage(position);
        } else {
            setCurrentPageImmediate();
        }
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    protected void setCurrentPageImmediate() {
        // With no linked pager, the current page falls back to 0.
        mCurrentPage = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        super.setCurrentPageImmediate();
    }

    /**
     * Set up a listener for view pager page changes
     *
     * @param listener OnPageChangeListener
     */
    public void setOnPageChangeListener(HwViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    public void setPageCount(int pageCount) {
        super.setPageCount(pageCount);
    }

    @Override
    public void setSelectedPage(int selectedPage) {
        super.setSelectedPage(selectedPage);
    }

    /**
     * The {@link HwViewPager} that this ViewPagerIndicator indicates page
     *
     * @param viewPager the paging widget to link to this indicator
     */
    public void setViewPager(HwViewPager viewPager) {
        // A null pager, or one without an adapter, leaves the existing links unchanged.
        if (viewPager == null || viewPager.getAdapter() == null) {
            HnLogger.warning("HwDotsPageIndicator", "setViewPage, viewPager = " + viewPager);
            return;
        }
        // Unhooking the old pager and adapter first stops them from still driving this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mViewPager = viewPager;
        setPageCount(viewPager.getAdapter().getCount());
        mPageThreshold = mViewPager.getPageThreshold();
        mObservedAdapter = viewPager.getAdapter();
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // The count is read through mViewPager at the moment of notification, not from the
                // adapter captured here.
                setPageCount(mViewPager.getAdapter().getCount());
            }
        };
        mObservedAdapter.registerDataSetObserver(mDataSetObserver);
        viewPager.addOnPageChangeListener(this);
        setSupportCycle(viewPager.isSupportLoop());
        // The selected dot is matched to the pager's current item without animation.
        setCurrentPageImmediate();
    }

    /**
     * Call this method for play and checked page by default delay time 5000
     * millisecond
     */
    public void startAutoPlay() {
        int defaultDelayTime = 5000;
        startAutoPlay(defaultDelayTime);
    }

    /**
     * Call this method for play and checked page by delay time
     *
     * @param delayTime delay time millisecond
     */
    public void startAutoPlay(int delayTime) {
        mDelayTime = delayTime;
        mIsAutoPlay = true;
        if (mAutoPlayHandler == null) {
            initHandle();
        }
        // Removing callbacks before posting keeps only one pending tick when this is called
        // repeatedly. The first move happens after delayTime.
        mAutoPlayHandler.removeCallbacks(mRunnable);
        mAutoPlayHandler.postDelayed(mRunnable, delayTime);
    }

    /**
     *  Call this method stop play and checked
     */
    public void stopAutoPlay() {
        mIsAutoPlay = false;
        if (mAutoPlayHandler != null) {
            mAutoPlayHandler.removeCallbacks(mRunnable);
        }
        // The Handler is dropped here, and the next startAutoPlay creates a new one.
        mAutoPlayHandler = null;
    }
}
