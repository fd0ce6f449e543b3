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
import android.content.pm.ResolveInfo;
import android.hncontentrecognizer.IHnContentRecognizerManagerService;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.adapter.DragAppController;
import com.hihonor.uikit.UiTestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DragManagerSettingActivityTest {
    private final List<String> mCalls = new ArrayList<>();

    private Application mApp;

    /** The content recognizer, as the system's service manager holds it: whitelist a, b; b on the black list. */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        IHnContentRecognizerManagerService service = (IHnContentRecognizerManagerService) Proxy.newProxyInstance(
                IHnContentRecognizerManagerService.class.getClassLoader(),
                new Class<?>[] {IHnContentRecognizerManagerService.class}, (proxy, method, args) -> {
                    mCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    switch (method.getName()) {
                        case "getDragPackageListFromXml":
                            return new ArrayList<>(Arrays.asList("com.a", "com.b"));
                        case "getDragBlackListFromSetting":
                            return new ArrayList<>(Arrays.asList("com.b"));
                        default:
                            return true;
                    }
                });
        ShadowServiceManager.addBinderService("HnContentRecognizerManagerService",
                IHnContentRecognizerManagerService.class, service);
        // The controller caches the proxy of an earlier test's service.
        DragAppController.anInterface = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (String pkg : new String[] {"com.a", "com.b", "com.c"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = "App " + pkg.substring(4).toUpperCase();
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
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
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static CompoundButton appSwitch(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i).findViewById(R.id.switcher);
            }
        }
        return null;
    }

    @Test
    public void masterSwitchListsAllowedAppsAndTogglesDrag() throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "honor_drag_switch", 0);
        DragManagerSettingActivity activity = Robolectric.buildActivity(DragManagerSettingActivity.class,
                new Intent().setComponent(new ComponentName("com.hihonor.hnmagicportal",
                        DragManagerSettingActivity.class.getName()))).setup().get();
        idle();
        View root = UiTestUtil.layoutAndDraw(activity, "target/drag_manager.png");
        ListView list = root.findViewById(R.id.lv_listview);
        CompoundButton master = root.findViewById(R.id.switch_all);
        assertEquals(3, list.getAdapter().getCount());
        tap(master);
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), "honor_drag_switch"));
        UiTestUtil.layoutAndDraw(activity, "target/drag_manager.png");
        assertTrue(appSwitch(list, "App A").isChecked());
        CompoundButton appB = appSwitch(list, "App B");
        assertFalse(appB.isChecked());
        assertEquals(null, appSwitch(list, "App C"));

        appB.performClick();
        idle();
        assertTrue(mCalls.contains("enableSupportDrag[[com.b]]"));
        appSwitch(list, "App A").performClick();
        idle();
        assertTrue(mCalls.contains("disableSupportDrag[[com.a]]"));

        tap(master);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "honor_drag_switch"));
        assertEquals(3, list.getAdapter().getCount());
    }
}
