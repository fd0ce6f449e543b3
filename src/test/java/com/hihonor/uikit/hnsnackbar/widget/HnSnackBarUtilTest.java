package com.hihonor.uikit.hnsnackbar.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnSnackBarUtilTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void suggestedWidthSpansTheColumnsPlusTheShadow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1080 px phone: 4 columns between two 24dp margins, plus a 12dp shadow on each side.
        assertEquals(1080 - 2 * 72 + 2 * 36, HnSnackBarUtil.calculateSuggestWidth(activity));
        assertEquals(36, HnSnackBarUtil.getContentPaddingHorizontal(activity));
        assertEquals(36 + 12, HnSnackBarUtil.getContentPaddingVertical(activity));

        // 720dp portrait tablet: 8 columns, of which the snackbar takes 6.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-port-mdpi");
        Activity tablet = Robolectric.buildActivity(Activity.class).setup().get();
        float column = (720 - 2 * 24 - 7 * 24) / 8f;
        assertEquals((int) (6 * column + 5 * 24) + 2 * 12, HnSnackBarUtil.calculateSuggestWidth(tablet));
    }
}
