/*
 * Abstract TextView base for drag views, adding only a context-only constructor.
 */
package com.hihonor.hntransgate.ui.view.drag;

import android.content.Context;
import android.widget.TextView;

/**
 * 拖拽
 */
public abstract class HnDragTextView extends TextView {
    public HnDragTextView(Context context) {
        super(context);
    }
}
