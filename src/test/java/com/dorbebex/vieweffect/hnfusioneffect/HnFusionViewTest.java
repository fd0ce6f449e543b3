/*
 * Renders an HnFusionView in a real activity and checks both how it numbers its dots and the
 * pixels its shader effect draws. The test creates three unselected dots and some selected ones,
 * then moves one selected dot. It idles the main looper, copies the view's window pixels with
 * PixelCopy, and samples points at dot centres and in a gap between dots. The after method clears
 * the render-mode property, so tests that follow go back to software copies.
 */
package com.dorbebex.vieweffect.hnfusioneffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** D41: the dots view keeps its dots, moves the selected one and renders through its shader effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnFusionViewTest {
    /**
     * The property is JVM-wide, so it is cleared here and not at the end of the test; a failed
     * assertion would otherwise leave hardware copies on.
     */
    @After
    public void softwarePixelCopy() {
        System.clearProperty("robolectric.pixelCopyRenderMode");
    }

    @Test
    public void dotsRenderThroughTheShader() {
        // A RenderEffect shows only in hardware rendering.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HnFusionView view = new HnFusionView(activity) {
        };
        // The 120 by 40 size fixes the bitmap size and the pixel coordinates sampled below.
        activity.setContentView(view, new FrameLayout.LayoutParams(120, 40));
        view.setUnselectedColor(Color.GRAY, 6);
        view.setSelectedColor(Color.WHITE, 8);
        // Unselected dots get indexes from 0, in the order they are created.
        assertEquals(0, view.createDot(20, 20, 6, 12, "dot_0"));
        assertEquals(1, view.createDot(60, 20, 6, 12, "dot_1"));
        assertEquals(2, view.createDot(100, 20, 6, 12, "dot_2"));
        // The selected dots get indexes from 20, and a third one is refused with -1, so the view
        // holds two of them here.
        assertEquals(20, view.createDot(20, 20, 8, 16, "current_0"));
        assertEquals(21, view.createDot(20, 20, 8, 16, "current_1"));
        assertEquals(-1, view.createDot(20, 20, 8, 16, "current_2"));
        // Moves current_0 from x=20 to x=60, on top of dot_1; current_1 stays at x=20, so white
        // shows at both x=60 and x=27 (27 is inside the radius-8 circle around 20, which reaches
        // 28).
        assertTrue(view.updateMinorBallPosition(60, 20, "current_0"));
        view.recoverMinorBallAnimation();
        // Idling the main looper lets work queued by the calls above finish before any pixels are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The bitmap has the view's size, and the copy rectangle is the view's bounds in window
        // coordinates, so bitmap pixels are view-local: (100, 20) is the centre of dot_2.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] copied = {-1};
        PixelCopy.request(activity.getWindow(), new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight()), bitmap,
                result -> copied[0] = result, new Handler(Looper.getMainLooper()));
        // PixelCopy reports through a handler on the main looper, so copied[0] holds only -1 until
        // the looper is idled again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PixelCopy.SUCCESS, copied[0]);
        // navi_point_shader draws each dot as a circle, the selected ones over the others, and the view elsewhere.
        assertEquals(Color.GRAY, bitmap.getPixel(100, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(60, 20));
        assertEquals(Color.WHITE, bitmap.getPixel(27, 20));
        // (80, 20) lies between dot_1 at 60 and dot_2 at 100, outside both radii, and (110, 35) is
        // a corner away from every dot. Equal colours at both points show the background, which
        // the next line checks is neither dot colour.
        assertEquals(bitmap.getPixel(110, 35), bitmap.getPixel(80, 20));
        assertTrue(bitmap.getPixel(80, 20) != Color.GRAY && bitmap.getPixel(80, 20) != Color.WHITE);
    }
}
