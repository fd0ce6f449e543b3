package com.hihonor.uikit.hnblurcontentinterface.widget;

/**
 * Over-scroll events of a blur content view.
 */
public interface HnOnOverScrollListener {
    void onOverScrollStart();

    /**
     * @param overScrollDistance distance past the edge
     */
    void onOverScrolled(float overScrollDistance);

    void onOverScrollEnd();
}
