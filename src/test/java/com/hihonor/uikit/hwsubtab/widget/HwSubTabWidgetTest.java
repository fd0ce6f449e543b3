/*
 * Builds a sub-tab widget with three tabs, the first added as selected, and shows it at 1080 px
 * wide. Clicking the third tab must select it, mark its view selected, move the sliding strip's
 * selected position to 2 and give it a text colour unlike the unselected first tab. State is then
 * saved, another tab selected and the state restored, after which the third tab must be selected
 * again.
 */
package com.hihonor.uikit.hwsubtab.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HwSubTabWidgetTest {
    @Test
    public void tappingATabSelectsItAndMovesTheIndicator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HwSubTabWidget widget = new HwSubTabWidget(activity, null);
        widget.addSubTab("Apps", true);
        widget.addSubTab("Services", false);
        HwSubTabWidget.SubTabView cards = widget.addSubTab("Cards", false);
        activity.setContentView(widget, new ViewGroup.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One second of looper time lets layout and any posted indicator movement run before
        // positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, widget.getSubTabCount());
        assertEquals(0, widget.getSelectedSubTabPostion());

        cards.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, widget.getSelectedSubTabPostion());
        assertTrue(cards.isSelected());
        assertFalse(widget.getSubTabViewAt(0).isSelected());
        // The container and the strip's selected position are reached through fields rather than
        // getters, which works because the test shares the widget's package.
        HwSubTabViewContainer.SlidingTabStrip strip = widget.mSubTabContainer.getTabStrip();
        assertEquals(2, strip.mSelectedPosition);
        assertNotEquals(widget.getSubTabViewAt(0).getCurrentTextColor(), cards.getCurrentTextColor());

        // The selection survives a save and restore.
        Parcelable state = widget.onSaveInstanceState();
        // Changing the selection between save and restore makes the restore observable; without
        // this click the final assertions would pass even if restoring did nothing.
        widget.getSubTabViewAt(1).performClick();
        widget.onRestoreInstanceState(state);
        assertEquals(2, widget.getSelectedSubTabPostion());
        assertTrue(cards.isSelected());
    }
}
