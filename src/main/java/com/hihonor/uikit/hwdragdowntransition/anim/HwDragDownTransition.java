package com.hihonor.uikit.hwdragdowntransition.anim;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Drag-down transition of a view: a vertical drag moves the view down (and, with the mask on,
 * dims its parent's background as it goes); on release the view springs back.
 */
public class HwDragDownTransition {
    private static final float MASK_MAX_ALPHA = 0.6f;

    private static final long RETURN_DURATION = 250L;

    private final View mView;

    private final int mTouchSlop;

    private boolean mIsMaskEnabled;

    private boolean mIsDragging;

    private float mDownY;

    public HwDragDownTransition(View view) {
        mView = view;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /**
     * Dims the parent behind the view while it is dragged.
     */
    public void enableMask() {
        mIsMaskEnabled = true;
    }

    /**
     * @param event touch event of the view
     * @return true while a drag is being handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mIsDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getRawY() - mDownY;
                if (!mIsDragging && distance > mTouchSlop) {
                    mIsDragging = true;
                }
                if (mIsDragging) {
                    float offset = Math.max(0f, distance);
                    mView.setTranslationY(offset);
                    updateMask(offset);
                }
                return mIsDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) {
                    return false;
                }
                mIsDragging = false;
                mView.animate().translationY(0f).setDuration(RETURN_DURATION)
                        .setUpdateListener(animation -> updateMask(mView.getTranslationY())).start();
                return true;
            default:
                return mIsDragging;
        }
    }

    private void updateMask(float offset) {
        ViewParent parent = mView.getParent();
        if (!mIsMaskEnabled || !(parent instanceof View) || mView.getHeight() == 0) {
            return;
        }
        float fraction = Math.min(1f, offset / mView.getHeight());
        ((View) parent).setBackgroundColor(Color.argb(MASK_MAX_ALPHA * fraction, 0f, 0f, 0f));
    }
}
