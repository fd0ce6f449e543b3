/*
 * Looks up, for tests, the on-screen row a preferences list shows for one key: it takes the
 * fragment placed in the activity's content container and asks that fragment's list adapter where
 * the key sits.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;

/** Test helper: the row that a settings screen's preference fragment shows for a key. */
final class PreferenceRows {
    private PreferenceRows() {
    }

    static PreferenceFragmentCompat fragment(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static View row(FragmentActivity activity, String key) {
        RecyclerView list = fragment(activity).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        // The view holder is null when that position isn't laid out, so the row must already be
        // visible.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
