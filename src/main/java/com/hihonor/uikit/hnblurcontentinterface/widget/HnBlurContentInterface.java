package com.hihonor.uikit.hnblurcontentinterface.widget;

/**
 * Interface implemented by blur content views
 *
 */
public interface HnBlurContentInterface {
    /**
     * Sets the {@link HnOnOverScrollListener} to get notified of
     * overscroll events in content view
     *
     * @param listener The callback that will be invoked.
     * @hide hide
     */
    void setViewOverScrollListenerForScrollBar(HnOnOverScrollListener listener);

    /**
     * inflater view's computeVerticalScrollOffset
     *
     * @return distance from top of contentview
     */
    int computeViewVerticalScrollOffset();

    /**
     * inflater view's scrollBy
     *
     * @param x The amount of pixels to scroll by horizontally
     * @param y The amount of pixels to scroll by vertically
     */
    void scrollViewBy(int x, int y);
}
