package com.hihonor.uikit.hnblurcontentinterface.widget;

import android.view.View;

/**
 * Top pattern inside a blurred top container: holds the search view and its ceiling animation.
 */
public interface HnBlurTopPatternInterface {
    View getSearchView();

    /**
     * @param resId layout of the search view
     */
    void setSearchView(int resId);

    void setMaskLayout(View maskLayout);

    /**
     * @param isEnable whether the ceiling animation runs
     * @param bindedView the list the search filters
     * @param searchCeilingListener listener of the animation's events
     */
    void setSearchCeilingAnim(boolean isEnable, View bindedView, HnSearchCeilingListener searchCeilingListener);
}
