/*
 * Tests the receiver that, when the portal switch is on, starts the step-by-step card guide,
 * records a tips flag in secure settings and disables its own component, and that does none of
 * this when the switch is off. The remaining tests drive the guide's dialog activity directly:
 * paging with the positive button, skipping or starting the tutorial with the negative button, and
 * closing when system dialogs are dismissed. Robolectric does not launch started activities, so
 * the intent the receiver starts is read back from the application shadow and built by hand.
 * Native graphics mode lets the shown dialog be rendered to a PNG file.
 */
package com.hihonor.hntransgate.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.instruction.AnyDoorGuideActivity;
import com.hihonor.hntransgate.ui.view.director.GuidanceViewPager;
import com.hihonor.hntransgate.ui.view.director.StepByStepDialogActivity;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepByStepDirectorReceiverTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstUseShowsCardGuideOnceAndPagesThroughIt() throws Exception {
        // The switch is set and the receiver component enabled before it runs, so the test can
        // watch the receiver disable itself.
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 1);
        TransGateStateManager.notifyEnableBroadCast(app,
                new String[] {StepByStepDirectorReceiver.class.getName()}, true);

        // An empty intent is enough; the receiver acts on settings, not on the intent's action.
        new StepByStepDirectorReceiver().onReceive(app, new Intent());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StepByStepDialogActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 tells "never written" apart from any value the receiver stores.
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "transgate_tips_show_flag", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, StepByStepDirectorReceiver.class)));

        // The recorded intent is passed on so the activity sees exactly what the receiver sent.
        ActivityController<StepByStepDialogActivity> controller =
                Robolectric.buildActivity(StepByStepDialogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        GuidanceViewPager pager = dialog.findViewById(R.id.card_Guidance_view_page);
        assertEquals(0, pager.getCurrentItem());
        // Rendering needs native graphics mode, and the target directory must already exist or
        // opening the file fails.
        draw(dialog.getWindow().getDecorView(), "target/card_guidance.png");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the page change the click posted before the pager is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        // On the second and last page the negative button's label changes to the "try now" text.
        assertEquals(app.getString(R.string.guide_try_now),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A positive click on the last page finishes the activity instead of paging further.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        // Tearing the activity down keeps its dialog from being the latest dialog in a later test.
        controller.pause().stop().destroy();
    }

    @Test
    public void featureOffShowsNothingAndKeepsTheReceiver() {
        Settings.System.putInt(app.getContentResolver(), "transgate_switch", 0);
        TransGateStateManager.notifyEnableBroadCast(app,
                new String[] {StepByStepDirectorReceiver.class.getName()}, true);

        new StepByStepDirectorReceiver().onReceive(app, new Intent());

        // With the switch off nothing starts, the flag stays unwritten and the component stays
        // enabled.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(-1, Settings.Secure.getInt(app.getContentResolver(), "transgate_tips_show_flag", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, StepByStepDirectorReceiver.class)));
    }

    @Test
    public void cardGuideButtonsSkipOrTryTheTutorial() {
        // Built without an intent, the activity still shows its dialog on setup.
        ActivityController<StepByStepDialogActivity> skipped =
                Robolectric.buildActivity(StepByStepDialogActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(skipped.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        skipped.pause().stop().destroy();

        ActivityController<StepByStepDialogActivity> tried =
                Robolectric.buildActivity(StepByStepDialogActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive moves to the second page, where negative becomes "try now" and opens the
        // tutorial activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tried.get().isFinishing());
        assertEquals(AnyDoorGuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tried.pause().stop().destroy();
    }

    @Test
    public void closingSystemDialogsEndsTheCardGuide() {
        ActivityController<StepByStepDialogActivity> controller =
                Robolectric.buildActivity(StepByStepDialogActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // The broadcast is delivered only once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Measures the view at exactly 1080 px wide and at most 1400 px tall, lays it out at its
     * measured height, draws it into a bitmap of that size and writes it as PNG; the stream is
     * closed even if compressing throws.
     */
    private static void draw(View root, String png) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(1080, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
