/*
 * Checks the circular check box drawing by sampling one point of the button drawable. After
 * checking and 500 ms of looper time, the point must be the accent colour from the resource; after
 * unchecking, it must be fully transparent. pixel() draws the whole view into a bitmap and samples
 * inside the drawable's square, taken as starting at x 0 and centred vertically.
 */
package com.hihonor.uikit.phone.hwcheckbox.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HwCheckBoxTest {
    @Test
    public void checkingFillsTheCircleAndUncheckingEmptiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwCheckBox checkBox = new HwCheckBox(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected fill is read from the accent colour resource, so the assertion follows that
        // resource value rather than a literal colour.
        int accent = activity.getColor(com.hihonor.hnmagicportal.R.color.magic_accent);

        checkBox.setChecked(true);
        // Half a second of looper time lets the check transition reach its final frame before
        // sampling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The circle is filled with the accent colour (the tick crosses the middle, so sample beside it).
        assertEquals(accent, pixel(checkBox, 0.5f, 0.3f));

        checkBox.setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, Color.alpha(pixel(checkBox, 0.5f, 0.3f)));
    }

    private static int pixel(HwCheckBox checkBox, float x, float y) {
        int size = checkBox.getButtonDrawable().getIntrinsicWidth();
        // The bitmap is the size of the whole view, so the drawable's offset inside it must be
        // worked out separately below.
        Bitmap bitmap = Bitmap.createBitmap(checkBox.getWidth(), checkBox.getHeight(), Bitmap.Config.ARGB_8888);
        checkBox.draw(new Canvas(bitmap));
        // For example, with a 48 px view and a 36 px drawable, top is (48 - 36) / 2 = 6, and the
        // sample (0.5, 0.3) lands at (18, 6 + 10) = (18, 16).
        int top = (checkBox.getHeight() - size) / 2;
        return bitmap.getPixel((int) (size * x), top + (int) (size * y));
    }
}
