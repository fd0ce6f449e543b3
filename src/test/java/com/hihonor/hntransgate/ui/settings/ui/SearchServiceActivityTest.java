/*
 * Drives the service editor and the search screen through Robolectric on a fixed-size, natively
 * drawn screen, with catalogue data seeded and service 1 pre-selected. The first test taps the
 * search box as a finger would, filters, adds a result and brings the editor back to see it. The
 * second test checks the empty-result layout and that an already added service is dimmed and
 * leaves the added list unchanged when clicked. Loads on worker threads are awaited by polling the
 * main looper.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.ui.settings.adapter.BaseServiceAdapter;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.uikit.UiTestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class SearchServiceActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Maps adapter items to their ids so the added list can be compared in order; each item must
     * be a ServicesData.
     */
    private static List<String> ids(List<?> services) {
        List<String> ids = new ArrayList<>();
        for (Object service : services) {
            ids.add(((ServicesData) service).getId());
        }
        return ids;
    }

    @Test
    public void typedQueryFiltersAndAddedResultReachesEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<HispLocalIconInfo> rows = ServiceCatalogue.seed(app,
                new String[] {"1", "Take note", "com.example.note", "com.hihonor.intent.utilities.note.TAKE"},
                new String[] {"2", "Scan code", "com.example.scan", "com.hihonor.intent.utilities.scan.SCAN"},
                new String[] {"3", "Scan text", "com.example.ocr", "com.hihonor.intent.utilities.scan.SCAN"});
        // Only the first seeded row, id 1, starts as added, so each test begins from the added
        // list [1].
        HispInfoManager.saveCustomSelectedInfoToDb(rows.subList(0, 1), app);
        ActivityController<CustomServiceActivity> editor = Robolectric.buildActivity(
                CustomServiceActivity.class, new Intent(app, CustomServiceActivity.class)).setup();
        RecyclerView added = editor.get().findViewById(R.id.has_add_recyclerview);
        // The editor fills its added list off the main thread, so this waits until the adapter
        // exists and holds at least one item.
        ServiceCatalogue.idleUntil(() -> added.getAdapter() != null
                && !((BaseServiceAdapter) added.getAdapter()).getServiceData().isEmpty());

        // A finger's tap on the search box.
        View box = editor.get().findViewById(R.id.search_service);
        // The tap point is the box's centre in window coordinates: its window offset plus half its
        // width and height.
        int[] at = new int[2];
        box.getLocationInWindow(at);
        float x = at[0] + box.getWidth() / 2f;
        float y = at[1] + box.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point, so the view sees a short click
        // rather than a long press.
        editor.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchServiceActivity.class.getName(), started.getComponent().getClassName());
        // Pausing the editor before the search screen is set up and stopping it afterwards follows
        // the real activity order, so the later restart and resume are valid transitions.
        editor.pause();
        ActivityController<SearchServiceActivity> search = Robolectric.buildActivity(
                SearchServiceActivity.class, started).setup();
        editor.stop();
        SearchView query = search.get().findViewById(R.id.search_service);
        query.setQuery("scan", false);
        // With a condition that is already true the polling loop never runs, so this is a single
        // idle of the main looper.
        ServiceCatalogue.idleUntil(() -> true);
        RecyclerView results = search.get().findViewById(R.id.search_recycler);
        UiTestUtil.layoutAndDraw(search.get(), "target/search_service.png");
        // Of the three services only "Scan code" and "Scan text" match "scan", so exactly two
        // results are expected.
        assertEquals(2, results.getAdapter().getItemCount());

        // The second result is expected to be "Scan text", id 3, and clicking its row adds it.
        results.getChildAt(1).findViewById(R.id.item_layout).performClick();
        search.pause().stop().destroy();
        // Once the search screen is destroyed the editor returns to the front; its added list
        // should then read [1, 3], the new service after the existing one.
        editor.restart().resume();
        ServiceCatalogue.idleUntil(() -> true);
        RecyclerView addedNow = editor.get().findViewById(R.id.has_add_recyclerview);
        assertEquals(List.of("1", "3"), ids(((BaseServiceAdapter) addedNow.getAdapter()).getServiceData()));
    }

    @Test
    public void noMatchShowsNoResultAndAnAddedServiceStaysDimmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<HispLocalIconInfo> rows = ServiceCatalogue.seed(app,
                new String[] {"1", "Take note", "com.example.note", "com.hihonor.intent.utilities.note.TAKE"},
                new String[] {"2", "Scan code", "com.example.scan", "com.hihonor.intent.utilities.scan.SCAN"});
        HispInfoManager.saveCustomSelectedInfoToDb(rows.subList(0, 1), app);
        ActivityController<CustomServiceActivity> editor = Robolectric.buildActivity(
                CustomServiceActivity.class, new Intent(app, CustomServiceActivity.class)).setup();
        RecyclerView added = editor.get().findViewById(R.id.has_add_recyclerview);
        ServiceCatalogue.idleUntil(() -> added.getAdapter() != null
                && !((BaseServiceAdapter) added.getAdapter()).getServiceData().isEmpty());
        // A plain click on the surrounding layout is enough to start the search screen, taken from
        // the next started intent.
        editor.get().findViewById(R.id.search_layout).performClick();
        SearchServiceActivity search = Robolectric.buildActivity(SearchServiceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SearchView query = search.findViewById(R.id.search_service);

        // No seeded name contains "weather", so the no-result layout should show and the result
        // layout hide.
        query.setQuery("weather", false);
        ServiceCatalogue.idleUntil(() -> true);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_has_result_layout).getVisibility());

        query.setQuery("note", false);
        ServiceCatalogue.idleUntil(() -> true);
        // Laying out and drawing gives the result list its child views before getChildAt reads
        // them.
        UiTestUtil.layoutAndDraw(search, "target/search_service.png");
        View item = ((RecyclerView) search.findViewById(R.id.search_recycler)).getChildAt(0)
                .findViewById(R.id.item_layout);
        // Service 1 is already added, so its row is expected at alpha 0.2, within 0.01.
        assertEquals(0.2f, item.getAlpha(), 0.01f);
        item.performClick();
        // The editor stays open, so its adapter is read directly; clicking the dimmed row must
        // leave the list as [1].
        assertEquals(List.of("1"), ids(((BaseServiceAdapter) added.getAdapter()).getServiceData()));
    }
}
