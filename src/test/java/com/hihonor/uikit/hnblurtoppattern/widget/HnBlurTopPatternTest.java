/*
 * Robolectric test of the search ceiling behaviour of a top blur pattern built in code. A toolbar,
 * an invisible back button and a search view placed below the toolbar are added under the
 * pattern's view ids, and a mask view sits after the pattern in a vertical root. Focusing the
 * search view and idling the main looper for two seconds lets the movement finish; then the
 * listener, mask, back button and search margins are checked. Clearing focus and idling again
 * checks that each of them returns. The listener appends every focus change to a list, so the
 * order and number of callbacks can be asserted.
 */
package com.hihonor.uikit.hnblurtoppattern.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnSearchCeilingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HnBlurTopPatternTest {
    @Test
    public void searchFocusRaisesTheSearchViewOverTheToolbarAndShowsTheMask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Pattern type 1: a toolbar header with the search ceiling animation.
        HnBlurTopPattern pattern = new HnBlurTopPattern(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hnBlurTopPatternType, "1").build());
        View toolbar = new View(activity);
        toolbar.setId(R.id.blur_toolbar);
        // The toolbar is 150 px tall, which is the −150 top margin expected once the search view
        // is raised.
        pattern.addView(toolbar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        ImageView back = new ImageView(activity);
        back.setId(R.id.blur_search_back_img);
        back.setVisibility(View.INVISIBLE);
        // The back button is 72 px wide, matching the 72 px start margin the search view is
        // expected to take on focus.
        pattern.addView(back, new RelativeLayout.LayoutParams(72, 72));
        SearchView search = new SearchView(activity);
        search.setId(R.id.blur_hwsearchview);
        search.setIconifiedByDefault(false);
        RelativeLayout.LayoutParams searchParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
        // Placed below the toolbar, so at rest its top is at 150 px with zero margins.
        searchParams.addRule(RelativeLayout.BELOW, R.id.blur_toolbar);
        pattern.addView(search, searchParams);
        View mask = new View(activity);
        // Starts gone, so the VISIBLE check after focus shows that the pattern changed it.
        mask.setVisibility(View.GONE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Takes the focus that a cleared search view hands on outside touch mode.
        View focusSink = new View(activity);
        focusSink.setFocusable(true);
        root.addView(focusSink, new ViewGroup.LayoutParams(10, 10));
        root.addView(pattern, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mask);
        activity.setContentView(root);
        // Runs pending main-thread work so the views are attached and laid out before the ceiling
        // animation is set up.
        shadowOf(Looper.getMainLooper()).idle();

        List<Boolean> focus = new ArrayList<>();
        // The mask and the ceiling listener are set before focus is requested, so the first focus
        // change reaches the listener.
        pattern.setMaskLayout(mask);
        pattern.setSearchCeilingAnim(true, new ListView(activity), new HnSearchCeilingListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focus.add(hasFocus);
            }
        });
        search.requestFocus();
        // Two seconds of looper time lets any running animation end before the final states are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Exactly one entry, true: a second entry would mean the listener fired more than once.
        assertEquals(List.of(true), focus);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) search.getLayoutParams();
        // The search view moves up by the toolbar height and starts after the back button.
        assertEquals(-150, params.topMargin);
        assertEquals(72, params.getMarginStart());

        search.clearFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(true, false), focus);
        assertEquals(View.GONE, mask.getVisibility());
        params = (ViewGroup.MarginLayoutParams) search.getLayoutParams();
        assertEquals(0, params.topMargin);
        assertEquals(0, params.getMarginStart());
        // The toolbar ends with an alpha above 0.99 once the search view has dropped back.
        assertTrue(toolbar.getAlpha() > 0.99f);
    }
}
