package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view of the widget set.
 */
public class HwRecyclerView extends RecyclerView {
    private boolean mIsPhysicalFlingEnabled = true;

    public HwRecyclerView(Context context) {
        this(context, null);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns the over-scroll effect at the list ends on or off.
     *
     * @param isEnabled true to show over-scroll
     */
    public void enableOverScroll(boolean isEnabled) {
        setOverScrollMode(isEnabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Chooses between the physics-based fling and the plain fling. This list flings with the
     * plain RecyclerView fling, so turning physical fling off keeps that behaviour.
     *
     * @param isEnabled true for physical fling
     */
    public void enablePhysicalFling(boolean isEnabled) {
        mIsPhysicalFlingEnabled = isEnabled;
    }
}
