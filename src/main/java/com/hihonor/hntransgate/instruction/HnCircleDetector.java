package com.hihonor.hntransgate.instruction;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether a finger track circles a region. The track counts as a circle when it is big
 * enough on both axes and winds at least MIN_WINDING_DEGREES around the centre of its bounds; the
 * region is those bounds.
 */
public class HnCircleDetector {
    private static final String TAG = "HnCircleDetector";

    private static final float MIN_REGION_SIZE_DP = 48f;

    private static final double MIN_WINDING_DEGREES = 300d;

    private static final int MIN_POINT_COUNT = 8;

    private final float mMinRegionSize;

    private final List<PointF> mPoints = new ArrayList<>();

    private final RectF mSelectedRectF = new RectF();

    public HnCircleDetector(Context context) {
        mMinRegionSize = MIN_REGION_SIZE_DP * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Collects the track of the first pointer; a down starts a new track.
     *
     * @param event event
     */
    public void onTouchEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPoints.clear();
            mSelectedRectF.setEmpty();
        }
        for (int i = 0; i < event.getHistorySize(); i++) {
            mPoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
        mPoints.add(new PointF(event.getX(), event.getY()));
    }

    /**
     * Whether the collected track circles a region. The bounds of the track become the selected
     * region either way.
     *
     * @return true for a circle
     */
    public boolean notifyIfRegionGesture() {
        mSelectedRectF.setEmpty();
        if (mPoints.isEmpty()) {
            return false;
        }
        PointF first = mPoints.get(0);
        mSelectedRectF.set(first.x, first.y, first.x, first.y);
        for (PointF point : mPoints) {
            mSelectedRectF.union(point.x, point.y);
        }
        if (mPoints.size() < MIN_POINT_COUNT || mSelectedRectF.width() < mMinRegionSize
                || mSelectedRectF.height() < mMinRegionSize) {
            Log.i(TAG, "track too short or too small: " + mPoints.size() + ", " + mSelectedRectF);
            return false;
        }
        double winding = Math.abs(Math.toDegrees(windingAngle(mSelectedRectF.centerX(), mSelectedRectF.centerY())));
        Log.i(TAG, "winding degrees: " + winding);
        return winding >= MIN_WINDING_DEGREES;
    }

    public RectF getSelectedRectF() {
        return new RectF(mSelectedRectF);
    }

    /**
     * Signed angle the track sweeps around (cx, cy), in radians.
     */
    private double windingAngle(float cx, float cy) {
        double total = 0d;
        double previous = Math.atan2(mPoints.get(0).y - cy, mPoints.get(0).x - cx);
        for (int i = 1; i < mPoints.size(); i++) {
            double angle = Math.atan2(mPoints.get(i).y - cy, mPoints.get(i).x - cx);
            double delta = angle - previous;
            // Keeps each step in (-pi, pi], so crossing the negative x axis does not count as a
            // full turn.
            if (delta > Math.PI) {
                delta -= 2 * Math.PI;
            } else if (delta <= -Math.PI) {
                delta += 2 * Math.PI;
            }
            total += delta;
            previous = angle;
        }
        return total;
    }
}
