/*
 * Checks HnCircleDetector against synthetic single-finger tracks. track builds a detector and
 * feeds it a point every 10 degrees around (500, 500); each test then asks whether the track
 * counts as a region gesture and, for a full loop, which bounds it reports.
 */
package com.hihonor.hntransgate.instruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HnCircleDetectorTest {
    /**
     * Feeds a track of the given sweep (degrees) around (500, 500) with the given radius.
     */
    private static HnCircleDetector track(float radius, int sweepDegrees) {
        HnCircleDetector detector = new HnCircleDetector(RuntimeEnvironment.getApplication());
        for (int deg = 0; deg <= sweepDegrees; deg += 10) {
            double rad = Math.toRadians(deg);
            // DOWN at 0 degrees, UP on the step after which the next would pass the sweep, MOVE
            // otherwise; for example, sweep 360 gives UP at 360 and sweep 180 gives UP at 180.
            int action = deg == 0 ? MotionEvent.ACTION_DOWN
                    : deg + 10 > sweepDegrees ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time equals the degree, so the whole track spans as many milliseconds as the
            // sweep.
            MotionEvent event = MotionEvent.obtain(0, deg, action,
                    (float) (500 + radius * Math.cos(rad)), (float) (500 + radius * Math.sin(rad)), 0);
            detector.onTouchEvent(event);
            // Each event is recycled right after onTouchEvent returns.
            event.recycle();
        }
        return detector;
    }

    @Test
    public void closedLoopIsCircleAndGivesItsBounds() {
        HnCircleDetector detector = track(300f, 360);
        assertTrue(detector.notifyIfRegionGesture());
        // Radius 300 around x 500 spans 200 to 800, checked within 1 px.
        assertEquals(200f, detector.getSelectedRectF().left, 1f);
        assertEquals(800f, detector.getSelectedRectF().right, 1f);
    }

    @Test
    public void halfArcOrTinyLoopIsNotCircle() {
        assertFalse(track(300f, 180).notifyIfRegionGesture());
        // A half arc does not close, and a 5 px loop is rejected even though it does close.
        assertFalse(track(5f, 360).notifyIfRegionGesture());
    }
}
