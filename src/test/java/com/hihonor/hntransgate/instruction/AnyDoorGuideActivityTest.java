/*
 * Drives AnyDoorGuideActivity end to end through its three pages (long press, knuckle circle, drag
 * to the door), the upgrade variant that shows only the first page, and two early exits. Input
 * goes through the activity's window, or for drags through each window's ViewRootImpl. The helper
 * waitUntil alternates between running the main looper and real sleeps, because the door's timers
 * and the guide's workers need both. Windows added by the session are found by title in
 * WindowManagerGlobal, and GuideState is checked to see the activity register itself and let go on
 * destroy.
 */
package com.hihonor.hntransgate.instruction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.utils.TransGateStateManager;
import com.hihonor.uikit.UiTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The tutorial driven as a user and the system would: touches through the activity's window, a knuckle circle
 * (tool type 8) and, for the door page, the drag events the framework sends each window's ViewRootImpl once a drag
 * has started (Robolectric has no drag session, so startDragAndDrop itself returns false).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AnyDoorGuideActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Set as each pointer's toolType in knuckleCircle, so the events arrive as a knuckle and not
     * as a finger.
     */
    private static final int KNUCKLE = 8;

    @Before
    public void deviceLikeHost() {
        // Asks Robolectric to give activities their own context, closer to a device; restoreHost
        // clears it so the setting does not leak into other test classes in the same JVM.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    @After
    public void restoreHost() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void tutorialTeachesLongPressCircleAndDragToTheDoor() throws Exception {
        ActivityController<AnyDoorGuideActivity> controller =
                Robolectric.buildActivity(AnyDoorGuideActivity.class).setup();
        AnyDoorGuideActivity activity = controller.get();
        // The first page shown is the long-press page, and GuideState holds the same logic center
        // as the page, so door lookups through the page reach the session GuideState knows.
        BaseGuideFragment page = currentPage(activity);
        assertTrue(page instanceof GuideLongPressFragment);
        assertTrue(GuideState.getInstance().isInGuideActivity());
        assertSame(page.getTransGateLogicCenter(), GuideState.getInstance().getTransGateLogicCenter());
        // longPress holds the finger down for 2.5 s of looper time; waitUntil then polls until the
        // door reports open.
        longPress(activity, activity.findViewById(R.id.guide_image));
        assertTrue(waitUntil(AnyDoorGuideActivityTest::isDoorOpened));
        page.getTransGateLogicCenter().getmBaseLayoutView().findViewById(R.id.door_item_wx).performClick();

        // nextPage waits until the fragment in the container has been replaced.
        page = nextPage(activity, page);
        assertTrue(page instanceof GuideCircleFragment);
        // layoutAndDraw runs before knuckleCircle reads guide_image's screen position and width to
        // place the circle.
        UiTestUtil.layoutAndDraw(activity, "target/guide_circle.png");
        knuckleCircle(activity, activity.findViewById(R.id.guide_image));
        assertTrue(waitUntil(AnyDoorGuideActivityTest::isDoorOpened));
        assertTrue(activity.mIsCircleInPage);
        // Saving the image from the circle page's buttons completes the second page.
        page.getTransGateLogicCenter().getGuideCircleButtonsView().findViewById(R.id.save_img_button).performClick();

        page = nextPage(activity, page);
        assertTrue(page instanceof GuideDoorFragment);
        assertTrue(GuideState.getInstance().isInGuideActivity());
        UiTestUtil.layoutAndDraw(activity, "target/guide_door.png");
        // The drag carries the page's own sample text as plain text, and the same ClipData is used
        // later for the drop.
        TextView text = activity.findViewById(R.id.guide_drag_text);
        ClipData clip = ClipData.newPlainText("", text.getText());
        dragTextToRightEdge(activity, text, clip);
        // dragTextToRightEdge already waited for the door, so this checks the state directly.
        assertTrue(isDoorOpened());
        drawWindows("target/guide_door_open.png");

        // The dock is a separate window; the notes entry is found by its label, and its centre on
        // screen becomes the drop point.
        View dock = window("TransGateMainLayout");
        View notes = findText(dock, activity.getString(R.string.note_label));
        int[] at = new int[2];
        notes.getLocationOnScreen(at);
        float x = at[0] + notes.getWidth() / 2f;
        float y = at[1] + notes.getHeight() / 2f;
        // The drag into the dock starts at (1070, 1200), where the door opened, then moves to the
        // notes entry and drops there.
        drag(dock, DragEvent.ACTION_DRAG_STARTED, 1070, 1200, clip);
        drag(dock, DragEvent.ACTION_DRAG_LOCATION, x, y, null);
        // The windows are collected before the drop because the drop can remove them;
        // ACTION_DRAG_ENDED then goes only to those still attached, as the framework would send
        // it.
        View[] windows = {activity.getWindow().getDecorView(), window("TransGateHotAreaLayout"), dock};
        drag(dock, DragEvent.ACTION_DROP, x, y, clip);
        for (View window : windows) {
            if (window.isAttachedToWindow()) {
                drag(window, DragEvent.ACTION_DRAG_ENDED, x, y, null);
            }
        }
        // The drop ends the tutorial, and the flags record that the circle and drag steps were
        // reached and that the door was triggered.
        assertTrue(waitUntil(activity::isFinishing));
        assertTrue(activity.mIsDragInPage);
        assertTrue(activity.mTriggerMagicGate);
        // Destroying the activity must clear GuideState's in-guide flag.
        controller.pause().stop().destroy();
        assertFalse(GuideState.getInstance().isInGuideActivity());
    }

    @Test
    public void upgradeGuideShowsOnlyTheLongPressPage() throws Exception {
        // The extra marks an upgrade guide, which has only the long-press page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnyDoorGuideActivity.class)
                .putExtra("is_from_upgrade_guide", true);
        ActivityController<AnyDoorGuideActivity> controller =
                Robolectric.buildActivity(AnyDoorGuideActivity.class, intent).setup();
        AnyDoorGuideActivity activity = controller.get();
        UiTestUtil.layoutAndDraw(activity, "target/guide_long_press.png");
        BaseGuideFragment page = currentPage(activity);
        assertTrue(page instanceof GuideLongPressFragment);
        longPress(activity, activity.findViewById(R.id.guide_image));
        assertTrue(waitUntil(AnyDoorGuideActivityTest::isDoorOpened));
        page.getTransGateLogicCenter().getmBaseLayoutView().findViewById(R.id.door_item_picture).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        // The page is still the same long-press instance when the activity finishes, so no second
        // page was shown.
        assertSame(page, currentPage(activity));
        controller.pause().stop().destroy();
        assertFalse(GuideState.getInstance().isInGuideActivity());
    }

    @Test
    public void closingTheTipsCardEndsTheTutorial() {
        ActivityController<AnyDoorGuideActivity> controller =
                Robolectric.buildActivity(AnyDoorGuideActivity.class).setup();
        AnyDoorGuideActivity activity = controller.get();
        // The tips card lives in the hot-area window; closing it must remove that window and
        // finish the activity.
        View hotArea = window("TransGateHotAreaLayout");
        hotArea.findViewById(R.id.guide_tip_close_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(hotArea.isAttachedToWindow());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void tutorialClosedBeforeItsFirstPageShowsEndsQuietly() {
        // Only create runs, so the first page never appears; destroy must then leave no logic
        // center in GuideState.
        Robolectric.buildActivity(AnyDoorGuideActivity.class).create().destroy();
        assertNull(GuideState.getInstance().getTransGateLogicCenter());
    }

    private static BaseGuideFragment currentPage(AnyDoorGuideActivity activity) {
        // Returns whatever fragment fills the guide container now, or null if none does.
        return (BaseGuideFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.motion_swing_guide_container);
    }

    /** A page that is done hands over to the next after its success pause (a worker sleeps for it). */
    private static BaseGuideFragment nextPage(AnyDoorGuideActivity activity, BaseGuideFragment page)
            throws InterruptedException {
        // Compares by identity, so a new instance of the same page type also counts as the next
        // page.
        assertTrue(waitUntil(() -> currentPage(activity) != page));
        return currentPage(activity);
    }

    private static boolean isDoorOpened() {
        return TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsDoorOpened;
    }

    /** Runs the main looper and lets real time pass (the door's timers and the guide's workers use it). */
    private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round runs 100 ms of looper time and then sleeps 40 ms, so a condition gets up to
        // 10 s of looper time and 4 s of real time. It returns false instead of throwing, so
        // callers assert the result.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(40);
        }
        return false;
    }

    private static void longPress(AnyDoorGuideActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Centre of the view in screen coordinates; dispatching on the activity routes the event
        // through its window as a real touch would.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper 2.5 s between down and up lets the long-press timeout fire while
        // the finger is still down.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void knuckleCircle(AnyDoorGuideActivity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float centerX = at[0] + view.getWidth() / 2f;
        float centerY = at[1] + view.getHeight() / 2f;
        // The radius is 45% of the view's width, so the circle stays inside it horizontally; for
        // example, a 1000 px wide view gives a 450 px radius.
        float radius = view.getWidth() * 0.45f;
        long down = SystemClock.uptimeMillis();
        // Steps of 10 degrees from 0 to 370 give 38 events, and the last 10 degrees overlap the
        // start so the loop closes.
        for (int deg = 0; deg <= 370; deg += 10) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.toolType = KNUCKLE;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.x = (float) (centerX + radius * Math.cos(Math.toRadians(deg)));
            coords.y = (float) (centerY + radius * Math.sin(Math.toRadians(deg)));
            coords.pressure = 1f;
            // The point at 0 degrees is DOWN, the one at 370 is UP, and all between are MOVE.
            int action = deg == 0 ? MotionEvent.ACTION_DOWN : deg == 370 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time grows by one millisecond per degree, so the gesture lasts 370 ms; the
            // long obtain overload is needed to set the tool type.
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + deg, action, 1,
                    new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords},
                    0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            // 10 ms of looper time between points lets the touch handling run on each event before
            // the next.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Long-presses the sample text (the page starts its drag there); the system then tells every window that the
     * drag started and sends the moving finger's location to the window on top, the session's full-height hot area.
     */
    private static void dragTextToRightEdge(AnyDoorGuideActivity activity, TextView text, ClipData clip)
            throws InterruptedException {
        // The long click asks the page to start its drag; the events that follow are what the
        // system would send once a drag session existed.
        text.performLongClick();
        ShadowLooper.idleMainLooper();
        View hotArea = window("TransGateHotAreaLayout");
        // At xxhdpi the 780dp height is 2340 px, so y 1200 is near the middle of the screen.
        float y = 1200;
        drag(activity.getWindow().getDecorView(), DragEvent.ACTION_DRAG_STARTED, 540, y, clip);
        drag(hotArea, DragEvent.ACTION_DRAG_STARTED, 540, y, clip);
        // Moves from x 540 to 1020 in 60 px steps (9 events), approaching the right edge of the
        // 1080 px wide screen.
        for (int x = 540; x < 1070; x += 60) {
            drag(hotArea, DragEvent.ACTION_DRAG_LOCATION, x, y, null);
        }
        // Holding at x 1070 re-sends the location each round until the door opens; the result is
        // not asserted here, the caller checks isDoorOpened.
        waitUntil(() -> {
            drag(hotArea, DragEvent.ACTION_DRAG_LOCATION, 1070, y, null);
            return isDoorOpened();
        });
    }

    private static void drag(View windowRoot, int action, float x, float y, ClipData clip) {
        // The clip description is passed only when a clip is given, so start and drop events carry
        // data and location events do not.
        windowRoot.getViewRootImpl().dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null,
                clip == null ? null : clip.getDescription(), clip, null, null, false));
        // Idling after each event lets work posted by the handler run before the next event.
        ShadowLooper.idleMainLooper();
    }

    private static View window(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // Root names are matched on the title followed by a slash, so a title that is only a
            // prefix of another title does not match it.
            if (name.startsWith(title + "/")) {
                return windows.getRootView(name);
            }
        }
        // Throwing instead of returning null makes a missing window fail the test at the lookup.
        throw new AssertionError("no window " + title);
    }

    private static View findText(View view, String text) {
        // contentEquals compares the TextView's CharSequence by characters, so spanned text still
        // matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth first, children in index order, returning the first match or null.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen as the user sees it: every window of the app, bottom to top. */
    private static void drawWindows(String png) throws Exception {
        // 1080 x 2340 px is the 360dp by 780dp screen at xxhdpi, which is 3 px per dp.
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // The canvas is not translated, so every root is drawn from the canvas origin.
            windows.getRootView(name).draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
