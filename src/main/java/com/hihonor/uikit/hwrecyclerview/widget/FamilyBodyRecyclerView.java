/*
 * HwRecyclerView subclass whose touch dispatch passes straight to the parent class and returns its
 * result unchanged, so it adds no behaviour of its own.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FamilyBodyRecyclerView extends HwRecyclerView {
    public FamilyBodyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean returnDispatch;
        returnDispatch = super.dispatchTouchEvent(motionEvent);
        return returnDispatch;
    }
}
