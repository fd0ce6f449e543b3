package com.hihonor.uikit.hnblurcontentinterface.widget;

import android.view.View;

/**
 * Events of the search "ceiling" animation of a blurred top pattern. Each has an empty default,
 * so a listener overrides only what it handles.
 */
public interface HnSearchCeilingListener {
    /**
     * The mask over the content was clicked.
     */
    default void maskLayoutOnClick(View v) {
    }

    /**
     * The search field gained or lost focus.
     */
    default void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * The search back button was clicked.
     */
    default void searchBackOnClick(View v) {
    }
}
