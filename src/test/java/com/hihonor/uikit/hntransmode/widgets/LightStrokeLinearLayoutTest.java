/*
 * Robolectric test that configures a light stroke and an inner shadow on a LightStrokeLinearLayout
 * and lays it out at 100 × 60 with one green child that fills it. The layout is then drawn into a
 * bitmap. Measure and layout are called directly because the layout is never attached to a window.
 */
package com.hihonor.uikit.hntransmode.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.hihonor.uikit.hntransmode.InnerShadowParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightStrokeLinearLayoutTest {
    @Test
    public void layoutWithALightStrokeStillDrawsItsContent() {
        // The stroke and inner shadows are drawn by the system's transparency engine; without it
        // the layout draws its content alone.
        LightStrokeLinearLayout layout = new LightStrokeLinearLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        child.setBackgroundColor(Color.GREEN);
        layout.addView(child, 100, 60);
        // The stroke gradient runs from white at stop 0 to transparent at stop 1, with colours
        // packed into longs as the method takes them.
        layout.setHighLightStrokeConfig(4, 45, new float[] {0f, 1f}, new long[] {Color.pack(Color.WHITE),
                Color.pack(Color.TRANSPARENT)}, 12f, 12f);
        layout.configInnerShadows(new ArrayList<>(java.util.List.of(new InnerShadowParameters(0, false,
                new InnerShadowParameters.ShadowParameter(12f, 4f, 20f, 20f, 0, 0)))));
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // After the stroke and shadow settings, the centre pixel must still be the child's green.
        assertEquals(Color.GREEN, bitmap.getPixel(50, 30));
    }
}
