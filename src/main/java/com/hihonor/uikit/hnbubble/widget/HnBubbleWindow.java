/*
 * Popup window whose dismiss() does not close it but only reports the request to a listener; the
 * owner closes it for real through dismissWindow().
 */
package com.hihonor.uikit.hnbubble.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window that forwards dismiss requests to a listener.
 *
 */
public class HnBubbleWindow extends PopupWindow {
    private static final int DEFAULT_BLUR_GRADE = -1;

    private OnBubbleDismissListener mOnDismissListener;

    private Context mContext;
    private int mBlurGrade = DEFAULT_BLUR_GRADE;
    /**
     * The context is taken from the content view passed to the constructor.
     */
    HnBubbleWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        mContext = contentView.getContext();
    }

    @Override
    public void dismiss() {
        // With no listener set, dismiss() does nothing and the window stays open.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * Closes the window through PopupWindow.dismiss(), skipping the listener.
     */
    void dismissWindow() {
        super.dismiss();
    }

    /**
     * OnBubbleDismissListener.
     *
     */
    public interface OnBubbleDismissListener {
        /**
         * Bubble dismiss.
         */
        void onDismiss();
    }

    /**
     * Set bubble dismiss listener.
     *
     * @param dismissListener BubbleDismissListener
     */
    public void setOnBubbleDismissListener(OnBubbleDismissListener dismissListener) {
        mOnDismissListener = dismissListener;
    }
}
