/*
 * Tests DragManagerSettingActivity against a fake content recognizer registered in Robolectric's
 * service manager. setUp builds a dynamic proxy that records every call, answers the drag
 * whitelist com.a and com.b and the black list com.b, and returns true for anything else. It also
 * installs three launcher apps, App A, B and C, and the collect center package. The tests set the
 * global "honor_drag_switch" setting, launch, and wait through idle(), since the app list loads
 * off the main thread. They then tap the master switch, the per-app switches or the search box and
 * check the setting, the recorded calls and the list. tearDown unregisters the service and clears
 * the controller's cached interface.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hncontentrecognizer.IHnContentRecognizerManagerService;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.ui.settings.adapter.DragAppController;
import com.hihonor.hntransgate.ui.settings.view.ChildAppItemInfo;
import com.hihonor.uikit.UiTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DragManagerSettingActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * The name the activity looks the recognizer up by; it is both registered and removed under
     * it.
     */
    private static final String SERVICE = "HnContentRecognizerManagerService";

    /**
     * Each entry is the method name followed by Arrays.toString of its arguments, so enabling
     * com.b records "enableSupportDrag[[com.b]]".
     */
    private final List<String> mCalls = new ArrayList<>();

    private Application mApp;

    /** The content recognizer, as the system's service manager holds it: whitelist a, b; b on the black list. */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        IHnContentRecognizerManagerService service = (IHnContentRecognizerManagerService) Proxy.newProxyInstance(
                IHnContentRecognizerManagerService.class.getClassLoader(),
                new Class<?>[] {IHnContentRecognizerManagerService.class}, (proxy, method, args) -> {
                    // A call without arguments gets a null args array and is recorded by name
                    // alone.
                    mCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    switch (method.getName()) {
                        case "getDragPackageListFromXml":
                            return new ArrayList<>(Arrays.asList("com.a", "com.b"));
                        case "getDragBlackListFromSetting":
                            return new ArrayList<>(Arrays.asList("com.b"));
                        default:
                            // Any other method gets Boolean true, which suits the recognizer's
                            // boolean-returning calls.
                            return true;
                    }
                });
        // Registers the proxy as the binder service under SERVICE, where the activity's lookup
        // finds it.
        ShadowServiceManager.addBinderService(SERVICE, IHnContentRecognizerManagerService.class, service);
        // The controller caches the proxy of an earlier test's service.
        DragAppController.anInterface = null;
        // With the collect center installed, the explaining animation pages between the portal and it.
        PackageInfo collect = new PackageInfo();
        collect.packageName = "com.hihonor.collectcenter";
        shadowOf(mApp.getPackageManager()).installPackage(collect);
        // Each package is resolved for MAIN with LAUNCHER, the query an app list uses to find
        // launchable apps.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[] {"com.a", "com.b", "com.c"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            // substring(4) drops "com." and leaves the letter, so "com.b" is labelled "App B".
            info.nonLocalizedLabel = "App " + pkg.substring(4).toUpperCase();
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
    }

    /** The service manager of later tests holds no content recognizer again. */
    @After
    public void tearDown() {
        // ShadowServiceManager keeps its registrations in a static map, read here by reflection so
        // the entry can be removed.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(SERVICE);
        DragAppController.anInterface = null;
    }

    private static void idle() throws InterruptedException {
        // The app list loads on an AsyncTask thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger down and up on the view, so that it is pressed while it handles the click. */
    private static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // The view's center, in its own coordinates, which is what dispatchTouchEvent expects.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is lifted 50 ms after it touched down, and idle() then runs the click and any
        // loading it starts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static CompoundButton appSwitch(ListView list, String name) {
        // Only rows currently laid out as children are searched, matched on their title text; it
        // returns null when no row carries the name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i).findViewById(R.id.switcher);
            }
        }
        return null;
    }

    private static DragManagerSettingActivity launch() throws InterruptedException {
        // An explicit component in the com.hihonor.hnmagicportal package rather than the test
        // app's own.
        DragManagerSettingActivity activity = Robolectric.buildActivity(DragManagerSettingActivity.class,
                new Intent().setComponent(new ComponentName("com.hihonor.hnmagicportal",
                        DragManagerSettingActivity.class.getName()))).setup().get();
        idle();
        return activity;
    }

    @Test
    public void masterSwitchListsAllowedAppsAndTogglesDrag() throws Exception {
        // Drag starts off so that the first tap on the master switch turns it on.
        Settings.Global.putInt(mApp.getContentResolver(), "honor_drag_switch", 0);
        DragManagerSettingActivity activity = launch();
        View root = UiTestUtil.layoutAndDraw(activity, "target/drag_manager.png");
        ListView list = root.findViewById(R.id.lv_listview);
        CompoundButton master = root.findViewById(R.id.switch_all);
        assertEquals(3, list.getAdapter().getCount());
        tap(master);
        // Turning on needs no confirmation and writes 1 at once.
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "honor_drag_switch"));
        // Redrawn so the list shows the app rows that load once drag is on.
        UiTestUtil.layoutAndDraw(activity, "target/drag_manager.png");
        // App A, whitelisted and not black-listed, is checked; App B, on the black list, is not.
        assertTrue(appSwitch(list, "App A").isChecked());
        CompoundButton appB = appSwitch(list, "App B");
        assertFalse(appB.isChecked());
        // App C is not in the whitelist, so it gets no row.
        assertEquals(null, appSwitch(list, "App C"));

        // Switching B on asks the recognizer to enable drag for it, seen in the recorded calls.
        appB.performClick();
        idle();
        assertTrue(mCalls.contains("enableSupportDrag[[com.b]]"));
        // Switching A off asks the recognizer to disable drag for it.
        appSwitch(list, "App A").performClick();
        idle();
        assertTrue(mCalls.contains("disableSupportDrag[[com.a]]"));

        // Turning off asks for confirmation, and the positive button accepts it before 0 is
        // written.
        tap(master);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "honor_drag_switch"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void searchFiltersAppsUnderTheLiftedSearchView() throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "honor_drag_switch", 1);
        DragManagerSettingActivity activity = launch();
        View root = UiTestUtil.layoutAndDraw(activity, "target/drag_manager.png");
        SearchView search = root.findViewById(R.id.blur_hwsearchview);
        // Focusing the search text lifts the search view and shows the mask layer under it.
        search.findViewById(com.android.internal.R.id.search_src_text).requestFocus();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.mask_layer).getVisibility());

        // The lowercase query still finds "App B", so the filter ignores case.
        search.setQuery("app b", false);
        idle();
        ListView list = root.findViewById(R.id.lv_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("App B", ((ChildAppItemInfo) list.getAdapter().getItem(0)).getAppName());
    }

    @Test
    public void cancellingTurnOffKeepsDragOn() throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "honor_drag_switch", 1);
        View root = UiTestUtil.layoutAndDraw(launch(), "target/drag_manager.png");
        CompoundButton master = root.findViewById(R.id.switch_all);
        // Tapping the master switch while on opens the confirmation dialog, and the negative
        // button refuses it.
        tap(master);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Refusing keeps the switch checked and the setting at 1.
        assertTrue(master.isChecked());
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "honor_drag_switch"));
        assertEquals(5, ((ListView) root.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }

    @Test
    public void withoutContentRecognizerNoAppIsListed() throws Exception {
        // Marking the service unavailable makes the lookup fail, so the activity has no recognizer
        // to ask for apps.
        ShadowServiceManager.setServiceAvailability(SERVICE, false);
        Settings.Global.putInt(mApp.getContentResolver(), "honor_drag_switch", 1);
        View root = UiTestUtil.layoutAndDraw(launch(), "target/drag_manager.png");
        // rl_has_no is the page shown when no app can be listed.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_has_no).getVisibility());
        assertEquals(3, ((ListView) root.findViewById(R.id.lv_listview)).getAdapter().getCount());
    }
}
