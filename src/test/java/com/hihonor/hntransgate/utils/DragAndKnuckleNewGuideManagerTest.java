/*
 * Checks the drag guide counters and the long-press study notification, which share state through
 * the "image_save_guide_preferences" file. The manager is a shared instance, so everything it
 * decides comes from that file. An image dragged from one app bumps the pre-completion counter.
 * shouldShowSpecialGuide is traced through the source app, the mime type, the ten-drag limit, a
 * week's wait and a cap of two later showings. The notification appears only after the knuckle
 * guide is marked complete.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.hntransgate.DragHost;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DragAndKnuckleNewGuideManagerTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context = RuntimeEnvironment.getApplication();

    private final DragAndKnuckleNewGuideManager guide = DragAndKnuckleNewGuideManager.getInstance();

    @Test
    public void imageDraggedFromXiaohongshuCountsTheSpecialGuideWhenTheDoorOpens() throws Exception {
        DragHost host = new DragHost();
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        host.shareTarget(chat, "image/*");
        host.catalogue("1003", "Chat", "com.hihonor.intent.social_networking.social.SHARE", chat);
        host.catalogue("1001", "Notes", "com.hihonor.intent.utilities.note.TAKE",
                new ComponentName("com.hihonor.notepad", "com.hihonor.notepad.NoteEditorActivity"));
        ClipData image = ClipData.newUri(context.getContentResolver(), "image", host.image("note.png"));

        host.startDrag(image, "com.xingin.xhs");
        host.dragToRightEdge();

        // One drag to the right edge raises drag_pre_trigger_count from 0 to 1.
        assertEquals(1, prefs().getInt("drag_pre_trigger_count", 0));
        host.controller.destroy();
    }

    @Test
    public void specialGuideShowsForTenDragsThenTwiceAWeekApart() {
        // Trace: an image from com.xingin.xhs qualifies, the same app with type "string" does not,
        // and another app with an image does not.
        assertTrue(guide.shouldShowSpecialGuide(context, "com.xingin.xhs", "image/*"));
        assertFalse(guide.shouldShowSpecialGuide(context, "com.xingin.xhs", "string"));
        assertFalse(guide.shouldShowSpecialGuide(context, "com.example.reader", "image/*"));

        // With the count at 10 the guide is past its first phase: a listed app and an image now
        // give false, and the drag guide reports complete.
        prefs().edit().putInt("drag_pre_trigger_count", 10).commit();
        assertFalse(guide.shouldShowSpecialGuide(context, "com.ss.android.ugc.aweme", "image/*"));
        assertTrue(guide.isDragGuideCompleted(context));
        assertFalse(guide.shouldShowSpecialGuide(context, "com.ss.android.ugc.aweme", "image/*"));

        // Moving the last later showing 8 days back, 8 × 86,400,000 ms, makes the guide show
        // again.
        prefs().edit().putLong("drag_last_post_trigger_time", System.currentTimeMillis() - 8 * DAY).commit();
        assertTrue(guide.shouldShowSpecialGuide(context, "com.ss.android.ugc.aweme", "image/*"));
        // Recording a showing right after makes the very next check false.
        guide.recordGuideTriggered(context);
        assertFalse(guide.shouldShowSpecialGuide(context, "com.ss.android.ugc.aweme", "image/*"));

        // Again 8 days back, but with drag_post_trigger_count at 2 the answer stays false, so
        // later showings stop after two.
        prefs().edit().putLong("drag_last_post_trigger_time", System.currentTimeMillis() - 8 * DAY)
                .putInt("drag_post_trigger_count", 2).commit();
        assertFalse(guide.shouldShowSpecialGuide(context, "com.ss.android.ugc.aweme", "image/*"));
    }

    @Test
    public void longPressStudyNotificationWaitsForTheKnuckleGuideAndOpensTheTutorial() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // While knuckle_is_guide_completed is unset, this call posts nothing.
        guide.showLongPressStudyNotification(context);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        prefs().edit().putBoolean("knuckle_is_guide_completed", true).commit();
        guide.showLongPressStudyNotification(context);

        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        // The notification's PendingIntent must carry an intent for AnyDoorGuideActivity in this
        // app.
        assertEquals(new ComponentName(context, AnyDoorGuideActivity.class),
                shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent());
    }

    /**
     * The file every key in these tests is read from and written to; committing to it changes what
     * the manager decides.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("image_save_guide_preferences", Context.MODE_PRIVATE);
    }
}
