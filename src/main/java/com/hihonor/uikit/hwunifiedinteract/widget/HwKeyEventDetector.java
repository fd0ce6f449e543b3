package com.hihonor.uikit.hwunifiedinteract.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Tab-switching keys: Tab moves to the next tab inside a view, Ctrl + Tab to the next tab of the
 * window (Shift goes backwards in both). Each goes to its listener.
 */
public class HwKeyEventDetector {
    private final Context mContext;

    private OnNextTabListener mOnNextTabListener;

    private View mGlobalView;

    private OnGlobalNextTabListener mOnGlobalNextTabListener;

    public HwKeyEventDetector(Context context) {
        mContext = context;
    }

    /**
     * Receives Tab presses.
     */
    public interface OnNextTabListener {
        /**
         * @param action key action
         * @param event the key event; Shift means backwards
         * @return true when handled
         */
        boolean onNextTab(int action, KeyEvent event);
    }

    /**
     * Receives Ctrl + Tab presses while the registered view is in its window.
     */
    public interface OnGlobalNextTabListener {
        boolean onGlobalNextTab(int action, KeyEvent event);
    }

    public void setOnNextTabListener(OnNextTabListener listener) {
        mOnNextTabListener = listener;
    }

    /**
     * @param view the view on whose behalf the window's Ctrl + Tab is taken
     * @param listener listener, null to stop
     */
    public void setOnGlobalNextTabListener(View view, OnGlobalNextTabListener listener) {
        mGlobalView = listener == null ? null : view;
        mOnGlobalNextTabListener = listener;
    }

    public void onDetachedFromWindow() {
        mGlobalView = null;
        mOnGlobalNextTabListener = null;
    }

    /**
     * @return true when a listener handled the key
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_TAB || event == null) {
            return false;
        }
        if (event.isCtrlPressed()) {
            return mOnGlobalNextTabListener != null && mGlobalView != null
                    && mOnGlobalNextTabListener.onGlobalNextTab(event.getAction(), event);
        }
        return mOnNextTabListener != null && mOnNextTabListener.onNextTab(event.getAction(), event);
    }
}
