/*
 * Wraps a pager adapter so the pager can work with inner positions while the wrapped adapter only
 * sees real positions. In loop mode, four extra inner slots are added, and every inner position is
 * mapped onto the real range by modulo. Page creation, destruction, primary-item and width calls
 * are forwarded to the wrapped adapter after this mapping. When boundary caching is on, pages at
 * the first and last inner positions are kept rather than destroyed, and they are handed back if
 * the same position is instantiated again.
 */
package com.hihonor.uikit.hwviewpager.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

class HwRtlPagerAdapterWrapper extends HwPagerAdapter {
    /**
     * The wrapped adapter. Observer registration is forwarded to it, so change notifications it
     * raises reach the pager directly.
     */
    private final HwPagerAdapter mOriginalAdapter;
    private boolean mIsCachingBoundary;
    private boolean mIsSupportLoop;

    /**
     * Cached boundary pages, keyed by inner position. An entry is removed when instantiateItem
     * reuses it.
     */
    private SparseArray mToDestroy = new SparseArray();

    protected HwRtlPagerAdapterWrapper(HwPagerAdapter original, boolean isSupportLoop) {
        mOriginalAdapter = original;
        mIsSupportLoop = isSupportLoop;
    }

    HwPagerAdapter getRealAdapter() {
        return mOriginalAdapter;
    }

    int getRealCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        mOriginalAdapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With loop on and a real count of 3, inner position 1 becomes (1 - 2) % 3 = -1, which is
        // corrected to 2. This makes the slot before the first page show the last page.
        int realPosition = mIsSupportLoop ? toRealPosition(position) : position;
        // A cached page is looked up by inner position, not real position, so it is reused only
        // for the exact slot it was taken from.
        if (mIsCachingBoundary) {
            ToDestroy toDestroy = (ToDestroy) mToDestroy.get(position);
            if (toDestroy != null) {
                mToDestroy.remove(position);
                return toDestroy.mObject;
            }
        }
        return mOriginalAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With 3 real pages, the boundary inner positions are 2 and 4.
        int firstPosition = getRealFirstPosition();
        int lastPosition = getRealLastPosition();
        int realPosition = mIsSupportLoop ? toRealPosition(position) : position;
        // Boundary pages are kept for reuse instead of being destroyed
        if (mIsCachingBoundary && (position == firstPosition || position == lastPosition)) {
            mToDestroy.put(position, new ToDestroy(container, realPosition, object));
        } else {
            mOriginalAdapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        mOriginalAdapter.finishUpdate(container);
    }

    @Override
    public void restoreState(Parcelable savedState, ClassLoader classLoader) {
        mOriginalAdapter.restoreState(savedState, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return mOriginalAdapter.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        position = mIsSupportLoop ? toRealPosition(position) : position;
        mOriginalAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        // In loop mode there are two extra slots on each side, so 3 real pages give 7 inner
        // positions, numbered 0 to 6. With no real pages, the count is still 4.
        int count = mIsSupportLoop ? 4 : 0;
        return count + getRealCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mOriginalAdapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return mOriginalAdapter.getItemPosition(object);
    }

    @Override
    public float getPageWidth(int position) {
        position = mIsSupportLoop ? toRealPosition(position) : position;
        return mOriginalAdapter.getPageWidth(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mOriginalAdapter.registerDataSetObserver(observer);
    }

    @Override
    void setViewPagerObserver(DataSetObserver observer) {
        mOriginalAdapter.setViewPagerObserver(observer);
    }

    void isBoundaryCaching(boolean isCachingBoundary) {
        mIsCachingBoundary = isCachingBoundary;
    }

    int toInnerPosition(int realPosition) {
        return 2 + realPosition;
    }

    /**
     * Reverses toInnerPosition by subtracting the offset of 2 and wrapping into the range 0 to
     * realCount - 1.
     */
    int toRealPosition(int innerPosition) {
        int realCount = getRealCount();
        // Returning early here avoids a modulo by zero when the wrapped adapter is empty.
        if (realCount == 0) {
            return 0;
        }
        int position = (innerPosition - 2) % realCount;
        // Java's % keeps the sign of the dividend, so negative results are shifted up by
        // realCount. For example, inner 0 with 3 pages gives -2, which becomes 1.
        return position < 0 ? position + realCount : position;
    }

    private int getRealFirstPosition() {
        return 2;
    }

    private int getRealLastPosition() {
        return getRealFirstPosition() + getRealCount() - 1;
    }

    /**
     * A record of a page held back from destruction, holding its container, its real position and
     * the page object.
     */
    private static class ToDestroy {
        ViewGroup mContainer;
        int mPosition;
        Object mObject;

        ToDestroy(ViewGroup container, int position, Object object) {
            mContainer = container;
            mPosition = position;
            mObject = object;
        }
    }
}
