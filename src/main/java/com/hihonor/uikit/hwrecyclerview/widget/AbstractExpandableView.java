/*
 * Chooses an ExpandableView implementation by platform level, with level 34 and above getting its
 * own, and caches the view a subclass finds inside a row's holder view. Attaching caches the
 * result of getExpandableView and detaching clears it. The total expand height is that view's
 * measured height, or 0 when nothing is cached.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.os.Build;
import android.view.View;

public abstract class AbstractExpandableView implements ExpandableView {
    protected View mExpandableView;

    public static ExpandableView createExpandableView() {
        if (Build.VERSION.SDK_INT >= 34) {
            return new ExpandableViewImpl34();
        }
        return new ExpandableViewImpl();
    }

    @Override
    public View initExpandableViewWhenAttached(View holderView) {
        mExpandableView = getExpandableView(holderView);
        return mExpandableView;
    }

    public abstract View getExpandableView(View view);

    @Override
    public boolean isExpandableViewExists() {
        return mExpandableView != null;
    }

    @Override
    public void destroyExpandableViewWhenDetached() {
        mExpandableView = null;
    }

    @Override
    public int getTotalExpandHeight() {
        if (mExpandableView != null) {
            return mExpandableView.getMeasuredHeight();
        }
        return 0;
    }
}
