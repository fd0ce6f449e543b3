/*
 * Robolectric test that shows a guidance bubble aimed at a 200 × 200 anchor centred in a frame,
 * checks where it appears and what colour its body draws, and then dismisses it. The activity is
 * laid out and drawn before the bubble is built, so the anchor already has a screen position. Both
 * show and dismiss are followed by one second of main looper time before the window state is read.
 * The bubble's content view is also saved as a PNG under target.
 */
package com.hihonor.uikit.hnbubble.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hihonor.uikit.UiTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnBubblePopTest {
    @Test
    public void guidanceBubbleShowsAtItsAnchorAndDismisses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(200, 200, Gravity.CENTER));
        activity.setContentView(root);
        UiTestUtil.layoutAndDraw(activity, "target/hnbubble-activity.png");

        // Built as CardGuidanceManager builds its guidance bubbles.
        com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop bubble =
                new com.hihonor.uikit.phone.hnbubble.widget.HnBubblePop(activity, 275);
        bubble.setAnchorView(anchor);
        bubble.setBubbleFocusable(false);
        bubble.setOutsideTouchable(true);
        bubble.setShowShadow(true);
        // Blue is 255 and red is 37 here, a gap of 218, well over the 60 the body pixel check
        // needs.
        bubble.setBubbleColor(Color.rgb(37, 111, 255));
        boolean[] dismissed = new boolean[1];
        // A one-slot array lets the lambda record the callback, since a captured local must be
        // effectively final.
        bubble.setOnBubbleDismissListener(() -> dismissed[0] = true);
        // The message view is looked up inside the bubble by resource id and must exist before its
        // text is set.
        TextView message = bubble.findViewById(com.hihonor.hnmagicportal.R.id.hnbubble_message);
        assertNotNull(message);
        message.setText("Drag it to the door");

        bubble.setArrowDirection(HnBubbleStyle.ArrowDirection.TOP);
        bubble.show();
        // One second of looper time lets the show complete before the window is queried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bubble.isShowing());
        assertTrue(bubble.getBubbleWindow().isShowing());
        View content = bubble.getBubbleWindow().getContentView();
        assertTrue(content.getWidth() > 0 && content.getHeight() > 0);
        int[] bubbleOnScreen = new int[2];
        int[] anchorOnScreen = new int[2];
        bubble.getLocationOnScreen(bubbleOnScreen);
        anchor.getLocationOnScreen(anchorOnScreen);
        // The arrow points up at the anchor, so the bubble sits under it.
        assertTrue(bubbleOnScreen[1] >= anchorOnScreen[1] + anchor.getHeight());
        Bitmap picture = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/hnbubble.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Samples 4 px below the centre of the content. The pixel must not be transparent, and its
        // blue must exceed its red by more than 60.
        int body = picture.getPixel(content.getWidth() / 2, content.getHeight() / 2 + 4);
        assertTrue(Color.alpha(body) > 0 && Color.blue(body) > Color.red(body) + 60);

        bubble.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(bubble.isShowing());
        assertFalse(bubble.getBubbleWindow().isShowing());
        // The dismiss listener set earlier must have run during dismiss.
        assertTrue(dismissed[0]);
    }
}
