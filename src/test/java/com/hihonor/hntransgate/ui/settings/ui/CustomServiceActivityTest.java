/*
 * Exercises CustomServiceActivity, which pairs a catalogue of services
 * (recommend_service_recyclerview) with a list of added services (has_add_recyclerview). Each test
 * seeds the catalogue through ServiceCatalogue.seed and the starting selection through
 * HispInfoManager, launches the activity and waits for the catalogue to fill. It then acts by
 * clicks or by a touch drag and reads both lists back as ids through their adapters. The checks
 * cover grouping by category, reordering by drag, the limit of five with its toast, storage on
 * pause, removal after a package is uninstalled, and the no-network page of a China build.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.ui.settings.adapter.BaseServiceAdapter;
import com.hihonor.hntransgate.ui.settings.bean.AppExt;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics and a fixed screen give real view sizes, which the drag coordinates below are
 * computed from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CustomServiceActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Maps a mixed list to ids: an AppExt by its fast app's id, a ServicesData by its id, and
     * anything else is cast to HispLocalIconInfo, so another type throws ClassCastException.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof AppExt ? ((AppExt) item).getFastapp().getId()
                    : item instanceof ServicesData ? ((ServicesData) item).getId()
                    : ((HispLocalIconInfo) item).getServiceId());
        }
        return ids;
    }

    private static void touch(View view, int action, float x, float y, long downTime) {
        // Every event of one gesture shares downTime and takes the current uptime as its event
        // time; the 20 ms idle afterwards lets posted touch work and animations advance between
        // events.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Long-presses the first added service and drags it down past the second. */
    private static void dragFirstBelowSecond(RecyclerView list) {
        View first = list.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // Waiting past the long-press timeout, with 50 ms to spare, lets the long press fire and
        // start the drag before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The distance between the two items' bottoms plus 10 px: with 200 px items stacked
        // without a gap, step is 210, so the dragged center ends 10 px past the second item's
        // center.
        float step = list.getChildAt(1).getBottom() - first.getBottom() + 10;
        // Four moves of a quarter step each carry the item across gradually rather than in one
        // jump.
        for (int i = 1; i <= 4; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * i / 4, down);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + step, down);
    }

    private static ActivityController<CustomServiceActivity> launch(Application app) throws Exception {
        ActivityController<CustomServiceActivity> controller = Robolectric.buildActivity(
                CustomServiceActivity.class, new Intent(app, CustomServiceActivity.class)).setup();
        RecyclerView catalogue = controller.get().findViewById(R.id.recommend_service_recyclerview);
        // The catalogue has no items right after setup, so the launch waits for its adapter to
        // report some.
        ServiceCatalogue.idleUntil(() -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() > 0);
        // Lays the activity out and draws it so that list children exist for the tests to click,
        // writing the picture under target.
        UiTestUtil.layoutAndDraw(controller.get(), "target/custom_service.png");
        return controller;
    }

    private static List<String> added(CustomServiceActivity activity) {
        RecyclerView added = activity.findViewById(R.id.has_add_recyclerview);
        // Reads the adapter's backing data instead of the visible children, so the order matches
        // the model even before layout catches up.
        return ids(((BaseServiceAdapter) added.getAdapter()).getServiceData());
    }

    @Test
    public void addAndReorderServicesAreStoredOnLeaving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Services 1 and 3 share the note intent and 2 uses scan, so the catalogue groups them as
        // 1, 3, 2.
        List<HispLocalIconInfo> rows = ServiceCatalogue.seed(app,
                new String[] {"1", "Take note", "com.example.note", "com.hihonor.intent.utilities.note.TAKE"},
                new String[] {"2", "Scan", "com.example.scan", "com.hihonor.intent.utilities.scan.SCAN"},
                new String[] {"3", "Jot down", "com.example.jot", "com.hihonor.intent.utilities.note.TAKE"});
        // The first two rows, ids 1 and 2, are stored as already added.
        HispInfoManager.saveCustomSelectedInfoToDb(rows.subList(0, 2), app);

        ActivityController<CustomServiceActivity> controller = launch(app);
        RecyclerView catalogue = controller.get().findViewById(R.id.recommend_service_recyclerview);
        RecyclerView added = controller.get().findViewById(R.id.has_add_recyclerview);
        // Grouped by category (intent): both note services, then the scanner.
        assertEquals(List.of("1", "3", "2"), ids(((BaseServiceAdapter) catalogue.getAdapter()).getData()));
        assertEquals(List.of("1", "2"), added(controller.get()));

        // Dragging the first added item below the second swaps them.
        dragFirstBelowSecond(added);
        assertEquals(List.of("2", "1"), added(controller.get()));
        // The catalogue's second child is service 3 (order 1, 3, 2), and clicking it appends it to
        // the added list.
        catalogue.getChildAt(1).findViewById(R.id.item_layout).performClick();
        assertEquals(List.of("2", "1", "3"), added(controller.get()));

        // Pausing stores the selection; the wait ends once the stored list holds three entries,
        // and the order check follows.
        controller.pause();
        ServiceCatalogue.idleUntil(() -> HispInfoManager.queryCustomSelectedData(app).size() == 3);
        assertEquals(List.of("2", "1", "3"), ids(HispInfoManager.queryCustomSelectedData(app)));
        String saved = app.getSharedPreferences("tempDiyTempShare", Context.MODE_PRIVATE)
                .getString("config_change_data", "");
        // The saved string is the failure message; the check requires service 2 to be written
        // before service 3.
        assertTrue(saved, saved.indexOf("\"mId\":\"2\"") < saved.indexOf("\"mId\":\"3\""));
    }

    @Test
    public void addedListHoldsFiveAndRemovingOneFreesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Six services with ids "1" to "6", packages com.example.s0 to s5, all in the same note
        // category.
        String[][] services = new String[6][];
        for (int i = 0; i < 6; i++) {
            services[i] = new String[] {"" + (i + 1), "Service " + (i + 1), "com.example.s" + i,
                    "com.hihonor.intent.utilities.note.TAKE"};
        }
        // The first five are stored as added, so the list starts full.
        HispInfoManager.saveCustomSelectedInfoToDb(ServiceCatalogue.seed(app, services).subList(0, 5), app);
        CustomServiceActivity activity = launch(app).get();
        RecyclerView catalogue = activity.findViewById(R.id.recommend_service_recyclerview);

        // The catalogue's sixth child is service 6, the only one not yet added.
        View sixth = catalogue.getChildAt(5).findViewById(R.id.item_layout);
        sixth.performClick();
        assertEquals(List.of("1", "2", "3", "4", "5"), added(activity));
        // The refusal leaves the list unchanged and toasts the limit text formatted with 5.
        assertEquals(app.getString(R.string.toast_limit_services, 5), ShadowToast.getTextOfLatestToast());

        RecyclerView addedList = activity.findViewById(R.id.has_add_recyclerview);
        // Clicking the added list's second child, service 2, removes it.
        addedList.getChildAt(1).performClick();
        // Laying out again rebinds the catalogue, so the removed service's row shows its new
        // state.
        UiTestUtil.layoutAndDraw(activity, "target/custom_service.png");
        assertEquals(List.of("1", "3", "4", "5"), added(activity));
        View second = catalogue.getChildAt(1).findViewById(R.id.item_layout);
        // The catalogue's second item, service 2, is back at full alpha now that it is no longer
        // added.
        assertEquals(1f, second.getAlpha(), 0f);
        // The same sixth view is clicked again and now fits, as the fifth added service.
        sixth.performClick();
        assertEquals(List.of("1", "3", "4", "5", "6"), added(activity));
    }

    @Test
    public void uninstalledAppLeavesBothLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<HispLocalIconInfo> rows = ServiceCatalogue.seed(app,
                new String[] {"1", "Take note", "com.example.note", "com.hihonor.intent.utilities.note.TAKE"},
                new String[] {"2", "Scan", "com.example.scan", "com.hihonor.intent.utilities.scan.SCAN"});
        HispInfoManager.saveCustomSelectedInfoToDb(rows, app);
        CustomServiceActivity activity = launch(app).get();

        // The package is removed from the shadow package manager before the broadcast, so the
        // installed state matches the broadcast the activity receives.
        shadowOf(app.getPackageManager()).removePackage("com.example.scan");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.scan")));
        // The broadcast is handled asynchronously, so the test waits until only one service is
        // added.
        ServiceCatalogue.idleUntil(() -> added(activity).size() == 1);
        RecyclerView catalogue = activity.findViewById(R.id.recommend_service_recyclerview);
        assertEquals(List.of("1"), ids(((BaseServiceAdapter) catalogue.getAdapter()).getData()));
        assertEquals(List.of("1"), added(activity));
    }

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void emptyCatalogueWithoutNetworkShowsNoNetworkPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the default network marked inactive, the activity has no way to fetch a catalogue.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        ActivityController<CustomServiceActivity> controller = Robolectric.buildActivity(
                CustomServiceActivity.class, new Intent(app, CustomServiceActivity.class)).setup();
        View root = UiTestUtil.layoutAndDraw(controller.get(), "target/custom_service_no_network.png");
        // No custom_fragment means the service lists are not shown and the no-network page takes
        // their place.
        assertNull(root.findViewById(R.id.custom_fragment));

        root.findViewById(R.id.btn_config_network).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.getAction());
        // The default false means the extra must be present and true.
        assertTrue(started.getBooleanExtra("use_magic_ui", false));
        // Takes the activity through pause, stop and destroy, so the no-network page's teardown
        // runs in this test.
        controller.pause().stop().destroy();
    }
}
