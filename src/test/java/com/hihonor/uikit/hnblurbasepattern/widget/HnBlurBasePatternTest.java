/*
 * Robolectric test that inflates a layout holding a blur pattern container and a scroll view,
 * fills the scroll content with 40 rows, binds the scroll view to the pattern through
 * HnPatternHelper, and then checks geometry and pixels. The geometry asserts run after the first
 * layout and draw. The pixel asserts run after scrolling by 600 px and drawing again, so rows lie
 * under the top bar. Native graphics mode makes drawing produce real pixel values.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.UiTestUtil;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnBlurBasePatternTest {
    @Test
    public void topBarIsLaidOutOverTheScrollingList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The laboratory screen's layout: a scroll view under the blurred toolbar container.
        activity.setContentView(R.layout.activity_laboratory);
        HnBlurBasePattern pattern = activity.findViewById(R.id.hn_blur_base_pattern);
        HwScrollView scroll = activity.findViewById(R.id.scroll);
        ViewGroup content = activity.findViewById(R.id.content_fragment);
        android.widget.LinearLayout rows = new android.widget.LinearLayout(activity);
        rows.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Forty rows of 120 px give 4800 px of content, far taller than the screen, so a scroll to
        // 600 is possible. Each row's blue channel is 200 + i, from 200 to 239, so any row pixel
        // has blue of at least 200.
        for (int i = 0; i < 40; i++) {
            TextView row = new TextView(activity);
            row.setText("row " + i);
            row.setHeight(120);
            row.setBackgroundColor(Color.rgb(0, 0, 200 + i));
            rows.addView(row);
        }
        content.addView(rows);
        // Binding is done before the first layout and draw, so the asserts below check the bound
        // state.
        HnPatternHelper.bindScrollView(scroll, pattern);
        UiTestUtil.layoutAndDraw(activity, "target/hnblurbasepattern.png");

        View top = activity.findViewById(R.id.hn_blur_top_container);
        assertEquals(0, top.getTop());
        assertTrue(top.getHeight() > 0);
        // The list fills the pattern, starts below the bar through its padding and scrolls under it.
        assertEquals(pattern.getHeight(), scroll.getHeight());
        assertEquals(top.getBottom(), scroll.getPaddingTop());
        // A 600 px scroll moves five rows (5 × 120) past the top, so rows pass under the bar area
        // when the screen is drawn again.
        scroll.scrollTo(0, 600);
        View root = UiTestUtil.layoutAndDraw(activity, "target/hnblurbasepattern-scrolled.png");
        // The whole root is drawn into an ARGB bitmap so pixels can be read at the window
        // coordinates that getLocationInWindow gives.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] inWindow = new int[2];
        top.getLocationInWindow(inWindow);
        // The sample at x = 5, halfway down the bar, must be pure white even with rows scrolled
        // under it. The second sample, 60 px below the bar (half a row), must keep the rows' blue
        // of 200 or more.
        assertEquals(Color.WHITE, screen.getPixel(5, inWindow[1] + top.getHeight() / 2));
        assertTrue(Color.blue(screen.getPixel(5, inWindow[1] + top.getHeight() + 60)) >= 200);
    }
}
