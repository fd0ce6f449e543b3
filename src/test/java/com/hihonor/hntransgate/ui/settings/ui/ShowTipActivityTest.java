/*
 * Checks that launching the tip activity leaves an overlay window with a snackbar-style message,
 * and that the overlay is removed after a timeout. Overlays are found by window type among the
 * views Robolectric's window manager shadow tracks.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hihonor.hnmagicportal.R;
import com.hihonor.uikit.hnsnackbar.widget.HnSnackBarContentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShowTipActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void reminderOverlayShowsThenHidesAfterTimeout() throws Exception {
        ShowTipActivity activity = Robolectric.buildActivity(ShowTipActivity.class,
                new Intent(mApp, ShowTipActivity.class)).setup().get();
        // The activity is already finishing right after setup, so the message must live in a
        // separate window rather than in the activity.
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();

        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(mApp.getSystemService(WindowManager.class));
        List<View> overlays = overlays(windows);
        assertEquals(1, overlays.size());
        // The message layout is expected as the first child of the overlay's root view.
        HnSnackBarContentLayout overlay = (HnSnackBarContentLayout) ((ViewGroup) overlays.get(0)).getChildAt(0);
        assertEquals(String.format(mApp.getString(R.string.turn_off_drag), mApp.getString(R.string.drag_app_manager)),
                overlay.getMessageView().getText().toString());

        // Advancing the looper clock by seven seconds runs the delayed removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, overlays(windows).size());
    }

    private static List<View> overlays(ShadowWindowManagerImpl windows) {
        // Keeps only views whose window type is application overlay; any other window is ignored.
        return windows.getViews().stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }
}
