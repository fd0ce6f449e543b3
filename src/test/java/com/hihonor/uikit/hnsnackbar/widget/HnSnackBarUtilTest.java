/*
 * Robolectric test of the snackbar width and padding helpers, and of the snackbar content layout
 * at that width. It first runs on a 360 dp xxhdpi phone, where 1 dp is 3 px. There it checks the
 * suggested width and paddings in pixels, then lays out a snackbar with a message and one action
 * and checks their placement. It then switches to a 720 dp mdpi tablet and checks the width
 * against a column computation.
 */
package com.hihonor.uikit.hnsnackbar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.hihonor.uikit.UiTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnSnackBarUtilTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void snackbarTakesTheSuggestedWidthOfTheColumnsPlusItsShadow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1080 px phone: 4 columns between two 24dp margins, plus a 16dp shadow on each side.
        int width = HnSnackBarUtil.calculateSuggestWidth(activity);
        // Margins of 24 dp are 72 px each and shadows of 16 dp are 48 px each, so the width is
        // 1080 − 144 + 96 = 1032.
        assertEquals(1080 - 2 * 72 + 2 * 48, width);
        assertEquals(48, HnSnackBarUtil.getContentPaddingHorizontal(activity));
        // The vertical padding is 48 px plus 12 px, that is 16 dp plus 4 dp at this density.
        assertEquals(48 + 12, HnSnackBarUtil.getContentPaddingVertical(activity));

        // The overlay of the drag settings tip: a message and one action, at the suggested width.
        HnSnackBarContentLayout snackbar = new HnSnackBarContentLayout(activity);
        snackbar.getMessageView().setText("Drag content to share it");
        // Made visible so the action takes part in layout beside the message.
        snackbar.getFirstActionView().setVisibility(View.VISIBLE);
        snackbar.getFirstActionView().setText("Settings");
        FrameLayout root = new FrameLayout(activity);
        root.addView(snackbar, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        activity.setContentView(root);
        UiTestUtil.layoutAndDraw(activity, "target/hnsnackbar.png");
        assertEquals(width, snackbar.getWidth());
        assertEquals(48, snackbar.getPaddingLeft());
        int[] message = new int[2];
        int[] action = new int[2];
        snackbar.getMessageView().getLocationInWindow(message);
        snackbar.getFirstActionView().getLocationInWindow(action);
        // The action starts at or after the message's right edge, so the two sit side by side
        // rather than stacked.
        assertTrue(action[0] > message[0] + snackbar.getMessageView().getWidth() - 1);
        // The vertical centres of the message and the action agree within 2 px.
        assertEquals(message[1] + snackbar.getMessageView().getHeight() / 2,
                action[1] + snackbar.getFirstActionView().getHeight() / 2, 2);

        // 720dp portrait tablet: 8 columns, of which the snackbar takes 6.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-port-mdpi");
        Activity tablet = Robolectric.buildActivity(Activity.class).setup().get();
        // Each column is (720 − 48 − 168) / 8 = 63 dp, after two 24 dp margins and seven 24 dp
        // gutters.
        float column = (720 - 2 * 24 - 7 * 24) / 8f;
        // Six columns and five gutters make 6 × 63 + 120 = 498, and the 32 dp of shadow brings it
        // to 530. At mdpi 1 dp is 1 px.
        assertEquals((int) (6 * column + 5 * 24) + 2 * 16, HnSnackBarUtil.calculateSuggestWidth(tablet));
    }
}
