/*
 * Robolectric test that inflates a vector icon from a drawable XML resource into
 * HnIconVectorDrawable, then draws it to check its size, colour and tint. Each draw goes through
 * the helper at the end, which makes a fresh square bitmap so earlier draws cannot show up in
 * later samples.
 */
package com.hihonor.uikit.hniconvectordrawable.widget;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnIconVectorDrawableTest {
    @Test
    public void vectorIconDrawsItsPathsAndTakesATint() throws Exception {
        // Without the system icon drawable the icon is parsed and drawn by the drawable itself.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        XmlResourceParser parser = resources.getXml(com.hihonor.hnmagicportal.R.drawable.hwcheckbox_tick);
        // The parser must stand on the root start tag before inflate is called.
        while (parser.next() != XmlPullParser.START_TAG) {
            continue;
        }
        HnIconVectorDrawable icon = new HnIconVectorDrawable();
        icon.inflate(resources, parser, Xml.asAttributeSet(parser), null);
        int size = icon.getIntrinsicWidth();
        // The expected width is 24 dp in pixels, with a 1 px tolerance for rounding.
        assertEquals(resources.getDisplayMetrics().density * 24, size, 1f);
        icon.setBounds(0, 0, size, size);

        // The check mark's second stroke crosses (14, 12) of the 24 x 24 viewport.
        int x = size * 14 / 24;
        int y = size * 12 / 24;
        // For a 72 px icon the sample point is (42, 36), which is white before any tint.
        assertEquals(Color.WHITE, draw(icon, size).getPixel(x, y));
        // The top-left corner is off every stroke and stays transparent.
        assertEquals(0, Color.alpha(draw(icon, size).getPixel(1, 1)));
        // A red tint replaces the white, so the same point now reads pure red.
        icon.setTintList(ColorStateList.valueOf(Color.RED));
        assertEquals(Color.RED, draw(icon, size).getPixel(x, y));
    }

    /**
     * Returns a new size × size bitmap with the icon drawn in its current bounds and tint.
     */
    private static Bitmap draw(HnIconVectorDrawable icon, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
