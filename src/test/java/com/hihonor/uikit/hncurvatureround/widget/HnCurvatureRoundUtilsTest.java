/*
 * Robolectric tests of the rounded-corner helpers, using the application context and native
 * graphics so that paths and drawables produce real geometry and pixels. One test builds the
 * corner path of each of two types on a 200 × 100 rect. It checks that the path is closed, lies
 * within the rect, is filled inside and is empty at a corner. The other test draws a rounded
 * drawable and samples its centre and one corner.
 */
package com.hihonor.uikit.hncurvatureround.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnCurvatureRoundUtilsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void roundPathIsClosedInsideTheRectAndCutsTheCorners() {
        RectF rect = new RectF(10, 20, 210, 120);
        for (int type : new int[] {0, 1}) {
            Path path = HnCurvatureRoundUtils.getRoundPathWithType(mContext, new Path(), type, rect, 30f);
            assertTrue(new PathMeasure(path, false).isClosed());
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            assertTrue(bounds.left >= rect.left && bounds.top >= rect.top
                    && bounds.right <= rect.right && bounds.bottom <= rect.bottom);
            Region region = new Region();
            // The path becomes a region clipped to 300 × 200, which holds the whole rect, so
            // single points can be tested for cover.
            region.setPath(path, new Region(0, 0, 300, 200));
            assertTrue(region.contains(110, 70));
            // (12, 70) is 2 px inside the left edge at mid height, on the straight side, so it is
            // filled. (11, 21) is 1 px inside the top-left corner, which a 30 px radius cuts away.
            assertTrue(region.contains(12, 70));
            assertFalse(region.contains(11, 21));
        }
        // An empty rect gives an empty path for type 0.
        assertTrue(HnCurvatureRoundUtils.getRoundPathWithType(mContext, new Path(), 0, new RectF(), 30f).isEmpty());
    }

    @Test
    public void simpleCurvatureRoundDrawableFillsItsRoundedBounds() {
        HnSimpleCurvatureRoundDrawable drawable = new HnSimpleCurvatureRoundDrawable(Color.BLUE, 24f, mContext);
        drawable.setBounds(0, 0, 100, 80);
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 40));
        // Pixel (1, 1) lies in the corner that the 24 px radius cuts off, so nothing is drawn
        // there and it stays fully transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
    }
}
