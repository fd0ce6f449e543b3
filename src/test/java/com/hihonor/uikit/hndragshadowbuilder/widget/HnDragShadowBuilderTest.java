/*
 * Robolectric test that builds a drag shadow for a 300 × 200 blue view and checks both the shadow
 * metrics and the drawn bitmap. The view is laid out first, so it has its size when the builder
 * reads it. onProvideShadowMetrics supplies the size and touch point that set up the bitmap for
 * onDrawShadow, and the result is also saved as a PNG.
 */
package com.hihonor.uikit.hndragshadowbuilder.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.uikit.UiTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnDragShadowBuilderTest {
    @Test
    public void shadowOfAPictureHasMarginsForItsShadowAndDrawsThePicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View picture = new View(activity);
        picture.setBackgroundColor(Color.rgb(0, 120, 255));
        FrameLayout root = new FrameLayout(activity);
        root.addView(picture, new FrameLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        UiTestUtil.layoutAndDraw(activity, "target/hndragshadowbuilder-activity.png");

        // As CropView does for the circled region: one item, picture shadow type 6.
        HnDragShadowBuilder builder = new HnDragShadowBuilder(activity, picture, 1, 6);
        Point size = new Point();
        Point touch = new Point();
        builder.onProvideShadowMetrics(size, touch);
        // The size adds an equal margin on each side. For example, a width of 340 gives a margin
        // of 20, and the height must then be 240.
        int margin = (size.x - 300) / 2;
        assertTrue(margin > 0);
        assertEquals(200 + 2 * margin, size.y);
        // The touch point is the centre of the whole shadow image, margins included.
        assertEquals(new Point(size.x / 2, size.y / 2), touch);

        Bitmap shadow = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        builder.onDrawShadow(new Canvas(shadow));
        try (FileOutputStream out = new FileOutputStream("target/hndragshadowbuilder.png")) {
            shadow.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int center = shadow.getPixel(touch.x, touch.y);
        // The centre shows the picture's colour, (0, 120, 255), nearly opaque.
        assertTrue(Color.alpha(center) > 200 && Color.blue(center) > 240 && Color.red(center) < 10);
        // Four pixels inside the left margin, outside the picture, the shadow still has some
        // alpha.
        assertTrue(Color.alpha(shadow.getPixel(margin - 4, touch.y)) > 0);
    }
}
