package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zoom gestures of pointing devices and keyboards: Ctrl + mouse wheel, Ctrl + '=' / '+' to zoom
 * in and Ctrl + '-' to zoom out. The listener gets a positive factor to zoom in and a negative one
 * to zoom out, with the event at the pointer (or, for keys, at the view's centre).
 */
public class HwCompoundEventDetector {
    private final Context mContext;

    private View mView;

    private OnZoomEventListener mOnZoomEventListener;

    public HwCompoundEventDetector(Context context) {
        mContext = context;
    }

    /**
     * Receives zoom requests.
     */
    public interface OnZoomEventListener {
        /**
         * @param factor positive to zoom in, negative to zoom out
         * @param event the event, located where the zoom centres
         * @return true when handled
         */
        boolean onZoom(float factor, MotionEvent event);
    }

    public OnZoomEventListener getOnZoomEventListener() {
        return mOnZoomEventListener;
    }

    /**
     * @param view the view that zooms
     * @param listener listener, null to stop zooming
     */
    public void setOnZoomEventListener(View view, OnZoomEventListener listener) {
        mView = view;
        mOnZoomEventListener = listener;
    }

    /**
     * Lets go of the view.
     */
    public void onDetachedFromWindow() {
        mView = null;
    }

    /**
     * @param event generic motion event
     * @return true when a Ctrl + wheel zoom was handled
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event == null || mOnZoomEventListener == null
                || event.getAction() != MotionEvent.ACTION_SCROLL
                || !event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)
                || (event.getMetaState() & KeyEvent.META_CTRL_ON) == 0) {
            return false;
        }
        float factor = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        if (Float.compare(factor, 0f) == 0) {
            return false;
        }
        return mOnZoomEventListener.onZoom(factor, event);
    }

    /**
     * @param keyCode key code
     * @param event key event
     * @return true when a Ctrl + '=' / '+' / '-' press was handled as a zoom
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (event == null || mOnZoomEventListener == null || mView == null || !event.isCtrlPressed()) {
            return false;
        }
        float factor;
        if (keyCode == KeyEvent.KEYCODE_EQUALS || keyCode == KeyEvent.KEYCODE_PLUS
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            factor = 1f;
        } else if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            factor = -1f;
        } else {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent center = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                mView.getWidth() / 2f, mView.getHeight() / 2f, 0);
        try {
            return mOnZoomEventListener.onZoom(factor, center);
        } finally {
            center.recycle();
        }
    }
}
