/*
 * Drives automatic scrolling of the dock list while a finger is held near the top or bottom of the
 * screen. `setScrollerStatus` sorts the finger's y into up, none or down and reports whether that
 * state changed. `startScroll` then aims this same scroller at the first or last item, or stops
 * the list. The overridden timing and fit methods make each scroll move at a constant speed and
 * centre the target item.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * 左右dock栏的滚动控制器：
 * 根据手指所处的位置来决定dock栏是否自动滚动
 */
public class DockViewScroller extends LinearSmoothScroller {
    /** 触发自动上滚的最上方的位置 */
    private final int mScrollUpY;

    /** 触发自动下滚的最下方的位置 */
    private final int mScrollDownY;

    /** -1:需要上滚; 0:停止滚动; 1:需要下滚 */
    private int scrollerStatus = 0;

    public DockViewScroller(Context context) {
        super(context);
        int screenHeight = IllustrationUtils.getScreenHeight(context);
        // The up-scroll zone is the top 90dp. The down-scroll zone mirrors it from the screen
        // bottom. For example, at density 3 on a 2400-pixel screen, the zones are y < 270 and y >
        // 2130.
        mScrollUpY = CommonUtils.pxFromDp(90, context.getResources().getDisplayMetrics());
        mScrollDownY = screenHeight - mScrollUpY;
    }

    private void scrollDownSmoothly(HwRecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (adapter != null && layoutManager instanceof LinearLayoutManager) {
            // An empty adapter gives -1, so no scroll starts.
            int endPosition = adapter.getItemCount() - 1;
            if (endPosition < 0) {
                return;
            }
            setTargetPosition(endPosition);
            layoutManager.startSmoothScroll(this);
        }
    }

    private void scrollUpSmoothly(HwRecyclerView view) {
        RecyclerView.Adapter adapter = view.getAdapter();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (adapter != null && layoutManager instanceof LinearLayoutManager) {
            setTargetPosition(0);
            layoutManager.startSmoothScroll(this);
        }
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Aligns the centre of the target view with the centre of the box instead of an edge. For
        // example, a box of 0..1000 and a view at 1200..1400 give 500 - 1300 = -800.
        int boxCenter = boxStart + (boxEnd - boxStart) / 2;
        int viewCenter = viewStart + (viewEnd - viewStart) / 2;
        return boxCenter - viewCenter;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Milliseconds per pixel scale inversely with screen density. At 480 dpi, scrolling takes
        // about 1.04 ms per pixel.
        return 500 / (float) displayMetrics.densityDpi;
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        // Returns the linear scrolling time with no deceleration factor, so the final approach
        // keeps the same speed.
        return (int) Math.ceil(calculateTimeForScrolling(dx));
    }

    /**
     * 重写 LinearSmoothScroller的onTargetFound方法，找到目标View后以匀速滚动到目标位置
     *
     * @param targetView     目标View
     * @param state          Current state of RecyclerView
     * @param action         用于更新SmoothScroller的滚动动作
     */
    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // The straight-line distance sets the duration. For example, dx 0 and dy 300 give 300
        // pixels.
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        // A zero time leaves the action unchanged, so an already centred target causes no
        // movement.
        if (time > 0) {
            action.update(-dx, -dy, time, mLinearInterpolator);
        }
    }

    /**
     * 重置为停止滚动状态
     * @return 是否状态有更新
     */
    public boolean resetStatus() {
        if (scrollerStatus == 0) {
            return false;
        } else {
            scrollerStatus = 0;
            return true;
        }
    }

    /**
     * 设定自动上滚或下滚的启动的阈值
     * 手指触摸到这个位置时触动上滚或者下滚
     * @param y     手指位置
     * @return      是否需要更新状态
     */
    public boolean setScrollerStatus(float y) {
        int result = 0;
        // A y exactly on either threshold counts as no scrolling.
        if (y < mScrollUpY) {
            result = -1;
        } else if (y > mScrollDownY) {
            result = 1;
        }
        // Returns false when the zone is unchanged, so the caller can avoid restarting the scroll
        // on every move event.
        if (scrollerStatus == result) {
            return false;
        }
        scrollerStatus = result;
        return true;
    }

    /**
     * 开始按照状态自动滚动
     * @param view      dock栏
     */
    public void startScroll(HwRecyclerView view) {
        // Each call restarts toward the list's far end, so scrolling continues until the status is
        // reset or the end is reached.
        switch (scrollerStatus) {
            case -1:
                scrollUpSmoothly(view);
                break;
            case 1:
                scrollDownSmoothly(view);
                break;
            default:
                view.stopScroll();
                break;
        }
    }
}
