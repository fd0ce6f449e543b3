package com.hihonor.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * alphabetical index tool for java style.
 *
 * Auxiliary interface
 */
public abstract class AlphaIndexScroller extends RecyclerView.ItemDecoration {
    /**
     * These static accessors let same-package helpers, such as FadeOverlayHandler and
     * OverlayScrollListener, reach the scroller's listener and overlay state.
     */
    static OnIndexedListener getOnIndexedListener(AlphaIndexScroller scroller) {
        return scroller.mOnIndexedListener;
    }

    static void cancelFadeOverlay(AlphaIndexScroller scroller) {
        scroller.mFadeHandler.removeMessages(MSG_FADE_OVERLAY);
    }

    static void hideOverlay(AlphaIndexScroller scroller) {
        // A shown overlay fades at once (through the handler) when the list scrolls.
        if (scroller.mOnIndexedListener != null && scroller.mOnIndexedListener.isOverlayViewShow()) {
            cancelFadeOverlay(scroller);
            scroller.mFadeHandler.sendEmptyMessage(MSG_FADE_OVERLAY);
        }
    }

    private static final int MSG_FADE_OVERLAY = 1;

    private OnIndexedListener mOnIndexedListener;

    private final FadeOverlayHandler mFadeHandler = new FadeOverlayHandler(this);

    public void setOnIndexedListener(OnIndexedListener listener) {
        mOnIndexedListener = listener;
    }

    /**
     * Decorates the list and hides the letter overlay whenever the list scrolls.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(this);
        recyclerView.addOnScrollListener(new OverlayScrollListener(this));
    }

    /**
     * The scroller drives these callbacks to show, fade, hide and position the letter overlay, and
     * to report the section reached while dragging.
     */
    public interface OnIndexedListener {
        /**
         * Obtain the current letter index to display in the overlay view
         *
         * @param letter the index string to display
         * @param isBeyond whether index overflows
         * @param isLast whether this is the last item
         */
        void onIndexed(String letter, boolean isBeyond, boolean isLast);

        /**
         * Used to cancel the fade effect of the overlay view
         */
        void onCancelFadeOverlayView();

        /**
         * Used to fade the overlay view
         */
        void onFadeOverlayView();

        /**
         * Obtain the position of the current letter index in the list when slide.
         *
         * @param dir direction of drag
         * @param sectionPosition position of the section data
         */
        void onIndexScrolled(int dir, int sectionPosition);

        /**
         * is overlay view display
         *
         */
        boolean isOverlayViewShow();
    }
}
