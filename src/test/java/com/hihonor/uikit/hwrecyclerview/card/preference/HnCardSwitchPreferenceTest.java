/*
 * Drives a preference fragment whose screen holds one card category with two card switches,
 * rendered through the card group adapter inside a Robolectric activity with native graphics. The
 * test adds the fragment, drains the main looper so the list binds, then lays out and draws the
 * window to a PNG. It checks the card type the adapter reports for each switch. Clicking the
 * second switch's row must check it and also store true under its key in the default shared
 * preferences.
 */
package com.hihonor.uikit.hwrecyclerview.card.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.UiTestUtil;
import com.hihonor.uikit.hwrecyclerview.card.adapter.HnCardPreferenceGroupAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HnCardSwitchPreferenceTest {
    /**
     * A card category holding two card switches, shown through the card adapter as the settings
     * pages do.
     */
    public static class CardFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context context = getPreferenceManager().getContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
            HnCardPreferenceCategory category = new HnCardPreferenceCategory(context);
            category.setTitle("Card");
            screen.addPreference(category);
            // Each key is both the title and the shared-preferences key that the final assertion
            // reads back; "second" is added last, so it is the category's final child.
            for (String key : new String[]{"first", "second"}) {
                HnCardSwitchPreference preference = new HnCardSwitchPreference(context);
                preference.setKey(key);
                preference.setTitle(key);
                category.addPreference(preference);
            }
            setPreferenceScreen(screen);
        }

        @Override
        protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
            // This override is what lets the test cast getListView().getAdapter() to the card
            // adapter; with the default adapter that cast would throw ClassCastException.
            return new HnCardPreferenceGroupAdapter(preferenceScreen);
        }
    }

    @Test
    public void switchTogglesPersistsAndSitsInItsCard() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CardFragment fragment = new CardFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // commitNow attaches the fragment at once, but list layout and binding run as posted
        // main-looper work; idling makes the view holders exist before
        // findViewHolderForAdapterPosition is called.
        shadowOf(Looper.getMainLooper()).idle();
        View root = UiTestUtil.layoutAndDraw(activity, "target/hncardswitchpreference.png");

        RecyclerView list = fragment.getListView();
        HnCardPreferenceGroupAdapter adapter = (HnCardPreferenceGroupAdapter) list.getAdapter();
        HnCardSwitchPreference last = fragment.findPreference("second");
        // The adapter is looked up once with the preference object and once with the key string,
        // so both overloads are exercised; the expected card types are 3 for the last switch and 2
        // for the first.
        int position = adapter.getPreferenceAdapterPosition(last);
        assertEquals(3, adapter.getCardType(position));
        assertEquals(2, adapter.getCardType(adapter.getPreferenceAdapterPosition("first")));

        assertFalse(last.isChecked());
        // The click goes through the bound row view rather than the preference API, so the checks
        // cover both the in-memory state and the persisted boolean, whose default of false means a
        // missing write fails the test.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(last.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("second", false));
        // The root returned by layoutAndDraw must have a nonzero width, so the snapshot was taken
        // of a laid-out window.
        assertTrue(root.getWidth() > 0);
    }
}
