package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Loading cover of the services editor's catalogue grid (layout fragment_item_list), shown until
 * the catalogue is read.
 */
public class BackgroundLayout extends LinearLayout {
    public BackgroundLayout(Context context) {
        super(context);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
