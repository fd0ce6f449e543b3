/*
 * Stand-in for the Honor OS framework's ActionBarEx: the Honor action bar's own start and end icons. The AOSP action
 * bar has none, so setting them leaves the bar as it is.
 */
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarEx {
    public static void setStartIcon(ActionBar actionBar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
    }

    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
    }

    public static void setEndIcon(ActionBar actionBar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
    }

    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
    }
}
