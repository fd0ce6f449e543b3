/*
 * Checks the spinner drop-down list: a finger that went down on the spinner is forwarded to the
 * list as a move and then an up over the second row. That release must click and check the row,
 * and the checked row must be drawn with the tinted selector. The list is built with the flag true
 * and filled with three strings in single-choice mode. It gets grey selectors for keys 0 to 3 and
 * a red tint, then is shown at 600 by 600 px and drawn into a bitmap.
 */
package com.hihonor.uikit.hwspinner.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HwDropDownListViewTest {
    @Test
    public void forwardedReleaseClicksTheItemAndTheCheckedItemGetsTheTintedSelector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwDropDownListView list = new HwDropDownListView(activity, true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"Small", "Medium", "Large"}));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        List<Integer> clicks = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
        HashMap<Integer, ColorDrawable> selectors = new HashMap<>();
        for (int key = 0; key < 4; key++) {
            selectors.put(key, new ColorDrawable(Color.GRAY));
        }
        list.setSelectorDrawables(selectors);
        list.setTint(Color.RED);
        activity.setContentView(list, new ViewGroup.LayoutParams(600, 600));
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the shown list to hold focus on its own, with no request made here.
        assertTrue(list.hasFocus());

        // A finger that went down on the spinner and is released over "Medium".
        float y = list.getChildAt(1).getTop() + 10;
        long now = SystemClock.uptimeMillis();
        // The move must be accepted, returning true, so that the up that follows is handled as a
        // release over the same row.
        assertTrue(list.onForwardedEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0), 0));
        list.onForwardedEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, y, 0), 0);
        // The release produces exactly one item click, at position 1, and in single-choice mode
        // that row becomes the checked one.
        assertEquals(List.of(1), clicks);
        assertEquals(1, list.getCheckedItemPosition());

        // Idling lets the checked state's redraw be posted and run before the list is drawn into
        // the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        // Column x = 595 near the right edge is red at the checked row but fully transparent at
        // the unchecked first row, so only the checked item draws the tinted selector there.
        assertEquals(Color.RED, bitmap.getPixel(595, (int) y));
        assertEquals(0, Color.alpha(bitmap.getPixel(595, list.getChildAt(0).getTop() + 10)));
    }
}
