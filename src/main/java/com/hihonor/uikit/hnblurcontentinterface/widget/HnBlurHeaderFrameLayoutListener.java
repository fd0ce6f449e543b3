package com.hihonor.uikit.hnblurcontentinterface.widget;

import android.graphics.Rect;

/**
 * Listener for layout changes of the blur header frame layout
 *
 */
public interface HnBlurHeaderFrameLayoutListener {
    /**
     * called when the search view layout changes
     */
    void searchViewLayoutChange();

    /**
     * when around padding change
     */
    void aroundPaddingChange(Rect rect);
}
