/*
 * Drives AtomicMagicPortalActivity under Robolectric down two paths, chosen by the
 * "transgate_switch" system setting written before setup. With the switch at 0, setup shows an
 * alert dialog, and its positive button writes 1 back and finishes the activity. With the switch
 * at 1, the activity adds a MagicPortalCircleView to the window manager. A four-point finger path
 * dispatched to that view starts MagicPortalServiceActivity with source "6" and the drawn gesture,
 * and a screen-off broadcast then finishes the activity.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.hntransgate.ui.settings.view.MagicPortalCircleView;
import com.hihonor.hntransgate.TestProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AtomicMagicPortalActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void switchOffShowsTheDialogWhoseTurnOnWritesTheSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // Written before setup() so the activity finds the switch off when it is created; the
        // dialog checked below depends on it.
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 0);
        ActivityController<AtomicMagicPortalActivity> controller =
                Robolectric.buildActivity(AtomicMagicPortalActivity.class).setup();

        // ShadowAlertDialog records the last dialog shown, and the cast relies on the activity
        // showing a platform AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted to the main looper, so it is idled before the setting is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();

        // With the default also 0, an unwritten setting fails this check just as a written 0
        // would.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "transgate_switch", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fingerCircleHandsTheGestureToThePortalAndScreenOffEndsTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Switch on, so setup takes the circle path instead of the dialog.
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 1);
        ActivityController<AtomicMagicPortalActivity> controller =
                Robolectric.buildActivity(AtomicMagicPortalActivity.class).setup();
        AtomicMagicPortalActivity activity = controller.get();
        MagicPortalCircleView circleView = null;
        // The circle view is added to the window, not the content view, so it is found among the
        // shadow window manager's views; if none matches, circleView stays null and the first
        // dispatch throws.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof MagicPortalCircleView) {
                circleView = (MagicPortalCircleView) view;
            }
        }
        // A square path sharing one down time, 10 ms apart: (100,100), (400,100), (400,400),
        // (100,400), ending with the finger lifted.
        long now = SystemClock.uptimeMillis();
        circleView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        circleView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 400, 100, 0));
        circleView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 400, 400, 0));
        circleView.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, 400, 0));

        // getNextStartedActivity removes the intent from the shadow's queue of started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MagicPortalServiceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("6", started.getStringExtra("startFrom"));
        // A stroke's points array holds flattened x,y pairs, so its length halved gives the point
        // count: four events, four points.
        assertEquals(4, started.getParcelableExtra("hnmagicportal.gesture", Gesture.class).getStrokes().get(0).points.length / 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so idling it lets the activity react
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
