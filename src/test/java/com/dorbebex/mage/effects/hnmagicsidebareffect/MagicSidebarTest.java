package com.dorbebex.mage.effects.hnmagicsidebareffect;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * D35: the sidebar takes a screenshot and corner radii and starts. Robolectric has no EGL, so the
 * renderer's GL callbacks are run here by hand, as the GL thread would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicSidebarTest {
    @Test
    public void sidebarTakesScreenshotAndRendersFrames() {
        Context context = RuntimeEnvironment.getApplication();
        MagicSidebar sidebar = new MagicSidebar(context, null);
        sidebar.setScreenshot(Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888));
        sidebar.setRoundedCorners(new float[] {10, 10, 10, 10}, 108);
        sidebar.initAnimation();
        sidebar.startAnim();

        MagicSidebarRender render = new MagicSidebarRender(context);
        Bitmap screenshot = Bitmap.createBitmap(108, 240, Bitmap.Config.ARGB_8888);
        render.setScreenshot(screenshot);
        render.setRoundedCorners(new float[] {10, 10, 10, 10}, 108);
        render.onSurfaceCreated(null, null);
        // The screenshot is uploaded as the light's texture and then recycled.
        assertTrue(screenshot.isRecycled());
        render.onSurfaceChanged(null, 108, 240);
        render.startAnim();
        render.onDrawFrame(null);
        render.onDrawFrame(null);
    }
}
