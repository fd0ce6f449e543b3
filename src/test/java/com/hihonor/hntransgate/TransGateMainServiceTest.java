/*
 * Drives TransGateMainService through DragHost the way the system drag framework would. A test
 * binds with a clip and a source package, hands over the callback and drag shadow, moves, holds or
 * drops the drag, then unbinds or broadcasts system dialog closes. Assertions read the callback
 * calls DragHost records in order, the windows the service has added, and the titles in the door's
 * dock. TestProcess makes each test a fresh process. Tests that bind a session destroy its
 * controller at the end, so the service's teardown runs before the rule resets the statics.
 */
package com.hihonor.hntransgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.hnmagicportal.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class TransGateMainServiceTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * A new DragHost is built for each test instance. Its constructor already answers the brain
     * and share-target query binds, so tests only add services, catalogue rows and share targets.
     */
    private final DragHost host = new DragHost();

    @Test
    public void dragOpensTheDoorWithTheDefaultDockAndUnbindClosesIt() throws Exception {
        ComponentName notes = new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity");
        host.shareTarget(notes, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", notes);
        host.catalogue("1002", "Mail", "com.hihonor.intent.utilities.email.SEND",
                new ComponentName("com.example.mail", "com.example.mail.Compose"));
        // Records each local closedoor broadcast; starting the drag must send exactly one.
        List<String> closeDoor = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeDoor.add(intent.getAction());
            }
        }, new IntentFilter("com.hihonor.intent.closedoor"));

        host.startDrag(ClipData.newPlainText("text", "hello door"), "com.example.reader");

        assertEquals(List.of("com.hihonor.intent.closedoor"), closeDoor);
        List<Integer> types = new ArrayList<>();
        for (View window : host.windows()) {
            types.add(((WindowManager.LayoutParams) window.getLayoutParams()).type);
        }
        // Starting the drag adds two windows in this order: an application overlay, then one of
        // raw type 2109.
        assertEquals(List.of(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 2109), types);

        host.dragToRightEdge();

        // Reaching the edge zone opens the door once and adds a third window, whose dock holds
        // only Notes.
        assertEquals(List.of("notifyOpenDoorState(true)"), host.calls);
        assertEquals(3, host.windows().size());
        assertEquals(List.of("Notes"), host.dock());

        // Unbinding is called directly, and the idle lets the close run. The door reports closed
        // before the service asks to be unbound, and every window is removed.
        host.controller.get().onUnbind(new Intent());
        host.idle(2000);

        assertEquals(List.of("notifyOpenDoorState(true)", "notifyOpenDoorState(false)", "requestUnbind"), host.calls);
        assertTrue(host.windows().isEmpty());
        host.controller.destroy();
    }

    @Test
    public void collectCenterHearsWhenTheDoorOpensAndCloses() throws Exception {
        // Installs a package with the collect center's name and answers its bind with a Messenger.
        // The Messenger's handler records each message's what on the main looper. The expected [1,
        // 0] means one message when the door opens and one when it closes, in that order.
        PackageInfo collectCenter = new PackageInfo();
        collectCenter.packageName = "com.hihonor.collectcenter";
        shadowOf(host.app.getPackageManager()).installPackage(collectCenter);
        List<Integer> heard = new ArrayList<>();
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                heard.add(message.what);
            }
        });
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.hihonor.collectcenter.action.COLLECT_CENTER").setPackage("com.hihonor.collectcenter")
                        .setIdentifier("com.hihonor.hnmagicportal"), null, messenger.getBinder());
        ComponentName notes = new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity");
        host.shareTarget(notes, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", notes);
        host.catalogue("1002", "Mail", "com.hihonor.intent.utilities.email.SEND",
                new ComponentName("com.example.mail", "com.example.mail.Compose"));
        host.startDrag(ClipData.newPlainText("text", "hello door"), "com.example.reader");

        host.dragToRightEdge();
        host.controller.get().onUnbind(new Intent());
        host.idle(2000);

        assertEquals(List.of(1, 0), heard);
        host.controller.destroy();
    }

    @Test
    public void dragHeldStillInTheMiddleOpensTheDoorByLongPress() throws Exception {
        // Only one catalogue row is added directly. service() adds the second row (3001) and
        // installs the Translate activity, and the brain recommends it. The dock then shows the
        // recommendation rather than Notes.
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE",
                new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity"));
        host.brainRecommends(host.service("3001", "Translate", "com.hihonor.intent.education.translation.TEXT",
                new ComponentName("com.example.translate", "com.example.translate.Translate")));
        host.startDrag(ClipData.newPlainText("text", "bonjour"), "com.example.reader");

        host.holdInTheMiddle();

        assertEquals(List.of("notifyOpenDoorState(true)"), host.calls);
        assertEquals(List.of("Translate"), host.dock());
        host.controller.destroy();
    }

    @Test
    public void dropBesideTheDockKeepsTheContentOnTheOpenDoorUntilATapClosesIt() throws Exception {
        ComponentName notes = new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity");
        host.shareTarget(notes, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", notes);
        host.catalogue("1002", "Mail", "com.hihonor.intent.utilities.email.SEND",
                new ComponentName("com.example.mail", "com.example.mail.Compose"));
        host.startDrag(ClipData.newPlainText("text", "hello door"), "com.example.reader");
        host.dragToRightEdge();

        // The point (400, 1100) lies beside the dock items, so no service takes the drop. The door
        // stays open with the dropped content shown in custom_drop_view.
        host.dropAt(400, 1100);

        assertFalse(host.calls.contains("notifyOpenDoorState(false)"));
        View main = host.window(R.id.trans_gate_layout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.custom_drop_view).getVisibility());

        // A tap at (200, 500), with the up 50 ms after the down, closes the door. Only the last
        // two recorded calls are checked, because the opening call comes before them.
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 500, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 500, 0));
        host.idle(2000);

        assertEquals(List.of("notifyOpenDoorState(false)", "requestUnbind"),
                host.calls.subList(host.calls.size() - 2, host.calls.size()));
        host.controller.destroy();
    }

    @Test
    public void launcherDockAndLibraryClipsGetNoBinder() {
        // A drag from the launcher dock's package is refused, and so is a clip whose only MIME
        // type is application/honorLibrary. The same plain text from an ordinary app gets a
        // binder, and only that last controller is destroyed.
        assertNull(host.bind(ClipData.newPlainText("text", "hello"), "com.hihonor.hndockbar"));

        ClipData library = new ClipData(new ClipDescription("file", new String[]{"application/honorLibrary"}),
                new ClipData.Item("x"));
        assertNull(host.bind(library, "com.example.reader"));

        assertNotNull(host.bind(ClipData.newPlainText("text", "hello"), "com.example.reader"));
        host.controller.destroy();
    }

    @Test
    public void productSwitchedOffInTheCloudGetsNoBinder() {
        // The cloud config switches the product off, so the bind returns null.
        HwCfgFilePolicy.push("/magicgate/", "magicgate_is_support", "false");

        assertNull(host.bind(ClipData.newPlainText("text", "hello"), "com.example.reader"));
    }

    @Test
    public void onlyHomeKeyAndRecentAppsEndTheSessionAmongSystemDialogCloses() throws Exception {
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE",
                new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity"));
        host.startDrag(ClipData.newPlainText("text", "hello"), "com.example.reader");

        // A dialog close with reason "lock" leaves the session untouched. Reason "recentapps"
        // makes the service ask to be unbound and remove all of its windows.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        host.idle(1000);
        assertEquals(List.of(), host.calls);

        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        host.idle(1000);
        assertEquals(List.of("requestUnbind"), host.calls);
        assertTrue(host.windows().isEmpty());
        host.controller.destroy();
    }
}
