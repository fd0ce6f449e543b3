package com.hihonor.uikit.hwviewpager.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * PagerAdapter is made to adapt to page nums that are set in the HwViewPager
 */
public abstract class HwPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * Observers registered through registerDataSetObserver are kept by the base adapter; the
     * pager's own observer is held apart in mViewPagerObserver.
     */
    private DataSetObserver mViewPagerObserver;

    /**
     * Whether the given view belongs to the given page object
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Create the page for the given position. The adapter is responsible for adding
     * the view to the container given here.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Remove a page for the given position
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * get total page nums
     */
    public abstract int getCount();

    /**
     * Called to inform the adapter that the item has been selected
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /**
     * Called before the pages are updated
     */
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Called when the page update has finished
     */
    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Save the method of page state
     */
    public Parcelable saveState() {
        // A null result means the adapter has no page state to save.
        return null;
    }

    /**
     * Restore the method of page state
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Get item position
     */
    public int getItemPosition(Object object) {
        // Any page without an override reports this same fixed position.
        return -1;
    }

    public float getPageWidth(int position) {
        // Each page takes a width factor of 1 unless a subclass overrides this.
        return 1.f;
    }

    public float getPageHeight(int position) {
        return 1.f;
    }

    /**
     * Register a dataset  observer with this adapter.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    /**
     * Notify the pager observer and all registered observers that the data has changed.
     */
    @Override
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (mViewPagerObserver != null) {
                mViewPagerObserver.onChanged();
            }
        }
        super.notifyDataSetChanged();
    }

    void setViewPagerObserver(DataSetObserver observer) {
        // Locked on the adapter, so setting the pager observer is serialised with other code that
        // syncs on this adapter.
        synchronized (this) {
            mViewPagerObserver = observer;
        }
    }
}
