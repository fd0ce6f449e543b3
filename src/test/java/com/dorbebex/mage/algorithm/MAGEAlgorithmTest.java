/*
 * Builds a smooth-corner path over a 200 by 100 rect with four different corner radii, then checks
 * its bounds and which points it covers.
 */
package com.dorbebex.mage.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** D36: the smooth-corner path fills the rect and cuts its corners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MAGEAlgorithmTest {
    @Test
    public void smoothCornerPathStaysInsideTheRect() {
        RectF rect = new RectF(10, 20, 210, 120);
        Path path = new Path();
        // left-top 40, right-top 0 (square), right-bottom 30, left-bottom 60 (capped at 50)
        new MAGEAlgorithm().generateRounderCornerPath(path, rect, new float[] {40, 0, 30, 60});

        RectF bounds = new RectF();
        path.computeBounds(bounds);
        assertEquals(rect.left, bounds.left, 0.01f);
        assertEquals(rect.top, bounds.top, 0.01f);
        assertEquals(rect.right, bounds.right, 0.01f);
        assertEquals(rect.bottom, bounds.bottom, 0.01f);

        Region region = new Region();
        // The clip region, 0 to 300 by 0 to 200, holds the whole rect, so the region is the path's
        // full fill.
        region.setPath(path, new Region(0, 0, 300, 200));
        assertTrue(region.contains(110, 70));
        // (209, 21) is one pixel in from the square top-right corner and is covered. (12, 22) and
        // (208, 118) are two pixels in from rounded corners and fall outside, and the capped
        // bottom-left corner leaves out (12, 118) the same way.
        assertTrue(region.contains(209, 21));
        assertFalse(region.contains(12, 22));
        assertFalse(region.contains(208, 118));
        assertFalse(region.contains(12, 118));
    }
}
