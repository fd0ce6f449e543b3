package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns mouse-wheel and touchpad scroll events into scroll distances for a view.
 */
public class HwGenericEventDetector {
    /**
     * Scroll speed of the sensitivity modes 0 (low), 1 (normal) and 2 (high).
     */
    private static final float[] SENSITIVITY = {0.6f, 1.0f, 1.5f};

    private final Context mContext;

    private int mSensitivityMode = 1;

    private View mView;

    private OnScrollListener mOnScrollListener;

    public HwGenericEventDetector(Context context) {
        mContext = context;
    }

    /**
     * Receives the scroll distances of wheel and touchpad events.
     */
    public interface OnScrollListener {
        /**
         * @param deltaX horizontal distance in pixels
         * @param deltaY vertical distance in pixels, positive towards the end of the content
         * @param event the event
         * @return true when the view scrolled
         */
        boolean onScrollBy(float deltaX, float deltaY, MotionEvent event);
    }

    public void setSensitivityMode(int sensitivityMode) {
        mSensitivityMode = sensitivityMode;
    }

    public void setOnScrollListener(View view, OnScrollListener listener) {
        mView = view;
        mOnScrollListener = listener;
    }

    /**
     * Wheel and touchpad scrolls reach the children first; this detector takes them in
     * onGenericMotionEvent when no child used them.
     *
     * @param event event
     * @return false
     */
    public boolean interceptGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /**
     * Handles a scroll event from a pointing device.
     *
     * @param event event
     * @return true when the listener scrolled the view
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event == null || mOnScrollListener == null
                || event.getAction() != MotionEvent.ACTION_SCROLL
                || !event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }
        ViewConfiguration configuration = ViewConfiguration.get(mView != null ? mView.getContext() : mContext);
        float factor = SENSITIVITY[Math.max(0, Math.min(SENSITIVITY.length - 1, mSensitivityMode))];
        float deltaX = event.getAxisValue(MotionEvent.AXIS_HSCROLL)
                * configuration.getScaledHorizontalScrollFactor() * factor;
        float deltaY = -event.getAxisValue(MotionEvent.AXIS_VSCROLL)
                * configuration.getScaledVerticalScrollFactor() * factor;
        if (Float.compare(deltaX, 0f) == 0 && Float.compare(deltaY, 0f) == 0) {
            return false;
        }
        return mOnScrollListener.onScrollBy(deltaX, deltaY, event);
    }
}
