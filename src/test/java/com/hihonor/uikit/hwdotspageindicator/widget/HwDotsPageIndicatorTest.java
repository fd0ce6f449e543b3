/*
 * Robolectric test that binds a dots page indicator to a view pager with three coloured pages and
 * checks that the indicator's page count and current page follow the pager. The nested adapter
 * creates each page as a plain coloured view and removes it on destroy. The render mode property
 * is set for a hardware screenshot and cleared in a finally block, so it stays set only for the
 * screenshot, even if the capture throws.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.UiTestUtil;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HwDotsPageIndicatorTest {
    /**
     * Three plain coloured pages.
     */
    private static class ColorPages extends HwPagerAdapter {
        /**
         * The page count is this array's length, so positions 0 to 2 index it directly.
         */
        private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            page.setBackgroundColor(COLORS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }
    }

    @Test
    public void dotsFollowThePagersPage() throws Exception {
        // The dots are drawn by a shader effect, which only the hardware renderer applies.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The drag app manager's paged illustrations with their dots.
        activity.setContentView(R.layout.drag_pager_animator);
        HwViewPager pager = activity.findViewById(R.id.view_pager);
        HwDotsPageIndicator dots = activity.findViewById(R.id.nav_spots_view);
        pager.setAdapter(new ColorPages());
        // The pager gets its adapter before the indicator is bound to it, so the indicator can
        // read three pages.
        dots.setViewPager(pager);
        UiTestUtil.layoutAndDraw(activity, "target/hwdotspageindicator-0.png");
        assertEquals(3, dots.mPageCount);
        assertEquals(0, dots.mCurrentPage);

        // false skips the smooth scroll so the page changes at once. Idling then delivers the
        // change to the indicator before the screenshot.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            UiTestUtil.hardwareScreenshot(activity, "target/hwdotspageindicator-2.png");
        } finally {
            System.clearProperty("robolectric.pixelCopyRenderMode");
        }
        assertEquals(2, dots.mCurrentPage);

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving back to page 1 checks that the indicator also follows a backward change.
        assertEquals(1, dots.mCurrentPage);
    }
}
