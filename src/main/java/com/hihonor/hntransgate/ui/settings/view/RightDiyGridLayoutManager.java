/*
 * A grid layout manager whose vertical scrolling stays off until setIsCanScroll(true) is called,
 * so the owner decides when the list may scroll vertically.
 */
package com.hihonor.hntransgate.ui.settings.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class RightDiyGridLayoutManager extends GridLayoutManager {

    private Context mContext;

    /**
     * Defaults to false, so a new instance does not scroll vertically until it is enabled.
     */
    private boolean mIsCanScroll = false;

    /**
     * 构造函数.
     *
     * @param context      上下文
     * @param spanCount    列数
     */
    public RightDiyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.mContext = context;
    }

    @Override
    public boolean canScrollVertically() {
        // RecyclerView checks this before vertical drags and flings, and false blocks them.
        return mIsCanScroll;
    }

    /**
     * 更新是否可以滑动状态.
     *
     * @param isCanScroll 布尔类型 是否能滑动
     */
    public void setIsCanScroll(boolean isCanScroll) {
        mIsCanScroll = isCanScroll;
    }

}
