/*
 * Checks screen reader detection and the announcement made when the drag door opens. The first
 * test turns the reader setting and the AccessibilityManager on, drags plain text to the right
 * edge through DragHost, and collects the announcement events the manager was sent. The second
 * test walks isScreenReaderEnable through the enabled-services list and the
 * "accessibility_screenreader_enabled" setting.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.hihonor.hntransgate.DragHost;
import com.hihonor.hntransgate.TestProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed screen size and density, so the drag to the right edge works with the same geometry on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AccessibilityUtilsTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void openingTheDoorIsAnnouncedWhileTheScreenReaderIsOn() throws Exception {
        DragHost host = new DragHost();
        // Both the secure setting and the shadow manager are turned on, so announcements are
        // enabled and the manager records what it was sent.
        Settings.Secure.putInt(host.app.getContentResolver(), "accessibility_screenreader_enabled", 1);
        shadowOf((AccessibilityManager) host.app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        ComponentName notes = new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity");
        host.shareTarget(notes, "text/*");
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE", notes);
        host.catalogue("1002", "Mail", "com.hihonor.intent.utilities.email.SEND",
                new ComponentName("com.example.mail", "com.example.mail.Compose"));

        host.startDrag(ClipData.newPlainText("text", "hello"), "com.example.reader");
        host.dragToRightEdge();

        List<String> announced = new ArrayList<>();
        for (AccessibilityEvent event : shadowOf((AccessibilityManager) host.app.getSystemService(
                Context.ACCESSIBILITY_SERVICE)).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
                // getText() returns a list, and its toString wraps the text in brackets, which is
                // why the expected string below starts with "[" and ends with "]".
                announced.add(event.getText().toString());
            }
        }
        // The collected list is the failure message, so a mismatch shows everything that was
        // announced.
        assertTrue(announced.toString(), announced.contains(
                "[Hold still to open services on the right, or drag to the right edge]"));
        // Destroys the host's controller so the activity it created does not outlive the test.
        host.controller.destroy();
    }

    @Test
    public void screenReaderIsTheSystemSettingOrAListedReaderService() {
        Context context = RuntimeEnvironment.getApplication();
        // No setting written: reports false.
        assertFalse(AccessibilityUtils.isScreenReaderEnable(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.magnifier/com.example.magnifier.Zoom");
        assertFalse(AccessibilityUtils.isScreenReaderEnable(context));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.magnifier/com.example.magnifier.Zoom:"
                        + "com.android.tback/net.tatans.soundback.SoundBackService");
        assertTrue(AccessibilityUtils.isScreenReaderEnable(context));

        // The services list is emptied so that only the system screen reader setting can make the
        // last check true.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        Settings.Secure.putInt(context.getContentResolver(), "accessibility_screenreader_enabled", 1);
        assertTrue(AccessibilityUtils.isScreenReaderEnable(context));
    }
}
