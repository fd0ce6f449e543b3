/*
 * Builds the dock's vertical list view and produces the property animators that slide it in from,
 * and back out to, the left or right screen edge. The constructor creates the view and works out
 * the off-screen offset `mFromX` from the display rotation and the status and navigation bar
 * sizes. `setDockItemInfoList` must receive a non-empty list before the view has an adapter.
 * `setPos` picks the edge that both the constraints and the animation direction use. The adapter's
 * animator pushes an accumulated scale value into `setTotalAddedScale`, which stretches the list's
 * height and widens it while that value rounds above zero.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DockViewOperator {
    private HwRecyclerView mDockRecyclerView;

    private Context mContext;

    private DockItemAdapter mDockItemAdapter;

    private List mDockItemInfoList;

    // DockView的起始位置
    private float mFromX;
    // DockView的终止位置
    private float mToX = 0;

    /**
     * Base dock width in pixels, taken from `dockbar_width`; the layout width, the slide offset
     * and the widened width all derive from it.
     */
    private int dockViewWidthPixel;

    private int mScreenHeight;

    /**
     * Pixel value of 18dp computed during view setup; this class only stores it and exposes it
     * publicly.
     */
    public int mPaddingHeight;

    /**
     * Chooses the edge used by both the constraints in `setPos` and the sign of the slide offset
     * in the animators.
     */
    public boolean mIsLeftPos = false;

    /**
     * 动画进度，用来计算动画时长
     */
    public float mAnimatedFraction = -1;

    public DockViewOperator(Context context, int screenHeight) {
        mDockItemInfoList = new ArrayList();
        mContext = context;
        mScreenHeight = screenHeight;
        Resources res = mContext.getResources();
        dockViewWidthPixel = res.getDimensionPixelSize(R.dimen.dockbar_width);
        mDockItemAdapter = new DockItemAdapter(mContext);
        // Each value the adapter's animator emits is cast to `Float` and applied to the list's
        // position and size.
        mDockItemAdapter.getAnimator().addObserver(value -> setTotalAddedScale((Float) value));
        initDockRecyclerView();
    }

    /**
     * Every dock animator gets a duration of `mAnimatedFraction` clamped to 0..1, multiplied by
     * 300 ms. For example, 0.5 gives 150 ms, the initial -1 gives 0 ms, and 2 gives 300 ms.
     */
    private void addAnimator(List animatorList, String propertyName, float fromStart, float fromEnd) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mDockRecyclerView, propertyName, fromStart, fromEnd);
        long duration = (long) (Math.max((Math.min(mAnimatedFraction, 1)), 0) * 300f);
        if (duration < 0) {
            Log.e("DockViewOperator", "invalid duration: " + duration);
            duration = 300;
        }
        animator.setDuration(duration);
        animatorList.add(animator);
    }

    /**
     * 初始化快捷方式栏
     */
    private void initDockRecyclerView() {
        // Builds the view once, so later calls keep the existing instance and its rotation-based
        // margins.
        if (mDockRecyclerView == null) {
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            int navigationBarWidth = CommonUtils.getNavigationBarHeight(mContext);
            // 状态栏宽度
            int statusBarWidth = UiUtils.getStatusHeight(mContext);
            boolean isPad = UiUtils.isPad();
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Only the two landscape rotations keep any bar insets; every other rotation zeroes
            // both. In `ROTATION_270` on a phone with no placeholder, a navigation bar of 100 and
            // a status bar of 80 give an end margin of 180 and no start margin.
            switch (rotation) {
                case Surface.ROTATION_90:
                    if (isPad) {
                        statusBarWidth = 0;
                    }
                    if (CommonUtils.shouldPlaceholder(mContext) || isPad) {
                        navigationBarWidth = 0;
                    }
                    break;
                case Surface.ROTATION_270:
                    if (!CommonUtils.shouldPlaceholder(mContext) && !isPad) {
                        navigationBarWidth = navigationBarWidth + statusBarWidth;
                    } else {
                        navigationBarWidth = isPad ? 0 : statusBarWidth;
                    }
                    statusBarWidth = 0;
                    break;
                default:
                    navigationBarWidth = 0;
                    statusBarWidth = 0;
            }
            // The slide distance is the end margin plus the dock width, so the translation carries
            // the whole dock past its inset.
            mFromX = navigationBarWidth + dockViewWidthPixel;
            mPaddingHeight = CommonUtils.pxFromDp(18, displayMetrics);
            mDockRecyclerView = new HwRecyclerView(mContext);
            mDockRecyclerView.setId(R.id.service_list_view);
            ConstraintLayout.LayoutParams layoutParams =
                    new ConstraintLayout.LayoutParams(dockViewWidthPixel, mScreenHeight);
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(statusBarWidth);
            layoutParams.setMarginEnd(navigationBarWidth);
            mDockRecyclerView.setLayoutParams(layoutParams);
            // Turning off clipping lets scaled or moved items draw outside the list's bounds.
            mDockRecyclerView.setClipToPadding(false);
            mDockRecyclerView.setClipChildren(false);
            mDockRecyclerView.enablePhysicalFling(false);
            mDockRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                }
            });
            mDockRecyclerView.addItemDecoration(new DockItemDecoration(0));
        }
    }

    /**
     * 设定监听器数值，按总累加值调整dock栏的偏移与尺寸
     * @param totalAddedScale 总累加值
     */
    private void setTotalAddedScale(final float totalAddedScale) {
        if (mDockRecyclerView != null) {
            // Half of the accumulated value lifts the list upward and lengthens it by the same
            // amount. For example, 40 moves it to y = -20 and makes it 20 pixels taller than the
            // screen.
            float offsetY = 0.5f * totalAddedScale;
            mDockRecyclerView.setY(-offsetY);
            ViewGroup.LayoutParams layoutParams = mDockRecyclerView.getLayoutParams();
            layoutParams.height = mScreenHeight + (int) offsetY;
            // The width widens to 1.5 times the base only while the rounded value is positive. A
            // value of 0.4 rounds to 0, so the base width stays.
            int scaleValue = Math.round(totalAddedScale);
            layoutParams.width =
                    scaleValue > 0
                            ? (int) ((float) dockViewWidthPixel * 1.5f)
                            : dockViewWidthPixel;
            mDockRecyclerView.setLayoutParams(layoutParams);
        }
    }

    public int calcDockItemSmallestHeight() {
        Resources resources = mContext.getResources();
        if (resources == null) {
            return 0;
        }
        // The smallest item height is the icon height, plus the divider height, plus the element
        // padding counted twice (top and bottom).
        int dockItemHeight =
                resources.getDimensionPixelSize(R.dimen.dock_item_icon_height)
                        + resources.getDimensionPixelSize(R.dimen.dock_item_divide_view_height)
                        + resources.getDimensionPixelSize(R.dimen.dock_item_ele_padding) * 2;
        return dockItemHeight;
    }

    public DockItemAdapter getAdapter() {
        return mDockItemAdapter;
    }

    public List getDockItemInfoList() {
        return mDockItemInfoList;
    }

    public int getDockItemNum() {
        return mDockItemInfoList.size();
    }

    public HwRecyclerView getDockRecyclerView() {
        return mDockRecyclerView;
    }

    public void preInflateItemLayout(ViewGroup viewGroup, int viewType) {
        mDockItemAdapter.preInflateItemLayout(viewGroup, viewType);
    }

    public List prepareDockMoveInAnimator() {
        List animatorList = new ArrayList();
        if (mDockRecyclerView == null) {
            return animatorList;
        }
        // Resets the list to its first item before it enters.
        mDockRecyclerView.scrollToPosition(0);
        // The dock enters from `mFromX` beyond its own edge (negative on the left) and settles at
        // `mToX`, fading in and shrinking from 110% to 100% at the same time.
        float fromStart = mIsLeftPos ? -mFromX : mFromX;
        addAnimator(animatorList, "translationX", fromStart, mToX);
        addAnimator(animatorList, "alpha", 0.0f, 1.0f);
        addAnimator(animatorList, "scaleX", 1.1f, 1.0f);
        addAnimator(animatorList, "scaleY", 1.1f, 1.0f);
        return animatorList;
    }

    public List prepareDockMoveOutAnimator() {
        List animatorList = new ArrayList();
        float fromStart;
        float fromEnd;
        if (mIsLeftPos) {
            fromStart = mToX;
            fromEnd = -mFromX;
        } else {
            fromStart = mToX;
            fromEnd = mFromX;
        }
        addAnimator(animatorList, "translationX", fromStart, fromEnd);
        // Alpha and scale start from the view's current values, so a dock caught mid-entry fades
        // and grows from where it is rather than jumping.
        addAnimator(animatorList, "alpha", mDockRecyclerView.getAlpha(), 0.0f);
        addAnimator(animatorList, "scaleX", mDockRecyclerView.getScaleX(), 1.1f);
        addAnimator(animatorList, "scaleY", mDockRecyclerView.getScaleY(), 1.1f);
        return animatorList;
    }

    public void setDockItemInfoList(List dockInfoList) {
        // A null or empty list is ignored, which keeps the previous list and adapter in place.
        if (dockInfoList == null || dockInfoList.isEmpty()) {
            Log.w("DockViewOperator", "dockItemInfoList is null or empty");
            return;
        }
        mDockItemInfoList = dockInfoList;
        mDockItemAdapter.setData(mDockItemInfoList);
        mDockRecyclerView.setAdapter(mDockItemAdapter);
    }

    public void setPos(boolean isLeft) {
        if (mDockRecyclerView == null) {
            return;
        }
        mIsLeftPos = isLeft;
        // Edits the existing layout params in place, anchoring the view to the parent's start or
        // end and clearing the opposite anchor.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mDockRecyclerView.getLayoutParams();
        if (mIsLeftPos) {
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        } else {
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        if (mDockItemAdapter != null) {
            mDockItemAdapter.setGravity(isLeft);
        }
    }

    public void stopScroll() {
        mDockRecyclerView.stopScroll();
        mDockItemAdapter.stopScroll();
    }
}
