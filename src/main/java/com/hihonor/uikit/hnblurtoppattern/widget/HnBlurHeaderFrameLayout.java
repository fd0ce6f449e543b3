/*
 * Lays out a header child over scrolling content and pads that content so it starts below the
 * header. Child 0 is the header and child 1 holds the content. On each measure, the header gets
 * side padding from the around-padding rectangle and top padding equal to the base pattern's top
 * container height. Then each view under child 1 that the base pattern maps to a content header by
 * view tag, plus any non-scroll views, is padded by the header's measured height and a bottom
 * inset. setBlurBasePattern registers a listener that stores the around-padding and requests
 * layout on search view changes, and detaching unregisters it.
 */
package com.hihonor.uikit.hnblurtoppattern.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurHeaderFrameLayoutListener;
import com.hihonor.uikit.hnblurtoppattern.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.util.ArrayList;
import java.util.List;

public class HnBlurHeaderFrameLayout extends FrameLayout {
    private static final String TAG = "HnBlurHeaderFrameLayout";

    /**
     * Source of container heights and tag lookups. While null, the header's top padding is zero,
     * no scrollable views are found and changeNextChildPadding returns early.
     */
    private HnBlurBasePattern mBlurBasePattern;

    private View mScrollbarView;

    /**
     * Side insets pushed in by the base pattern listener. Null means no extra left or right
     * padding and no scrollbar margin change.
     */
    private Rect mAroundPadding;

    /**
     * Extra views padded like the tagged scrollable views on each measure. Null or empty skips
     * that step.
     */
    private View[] mNonScrollViews;

    /**
     * Selects how changeNextChildPadding pads an AbsListView. When true, the list takes all four
     * paddings itself; when false, the horizontal part goes to its parent and the list keeps only
     * top and bottom.
     */
    private boolean mIsListViewCutModeNever;

    public HnBlurHeaderFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    public HnBlurHeaderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null pattern is logged and ignored, keeping the previous one. The listener added here is
     * removed from the current pattern in onDetachedFromWindow.
     */
    public void setBlurBasePattern(HnBlurBasePattern blurBasePattern) {
        if (blurBasePattern == null) {
            HnLogger.error(TAG, "setBlurBasePattern is null");
            return;
        }
        mBlurBasePattern = blurBasePattern;
        mBlurBasePattern.addBlurHeaderFrameLayoutListener(mBlurHeaderFrameLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBlurBasePattern != null) {
            mBlurBasePattern.removeBlurHeaderFrameLayoutListener(mBlurHeaderFrameLayoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        HnPatternHelper.printDebugLog(TAG, "onMeasure: mAroundPadding=" + mAroundPadding);
        // Padding work runs only when there is at least a header child and a content child;
        // otherwise this is a plain FrameLayout measure.
        if (getChildCount() >= 2) {
            int paddingLeft = 0;
            int paddingRight = 0;

            View contentHeaderChild = getChildAt(0);
            if (contentHeaderChild != null) {
                if (mAroundPadding != null) {
                    paddingLeft = mAroundPadding.left;
                    paddingRight = mAroundPadding.right;
                }
                int paddingTop = 0;
                // The header's top padding reserves the full top container height, so its content
                // sits below that container.
                if (mBlurBasePattern != null) {
                    paddingTop = mBlurBasePattern.getTopContainerHeight();
                }

                contentHeaderChild.setPadding(paddingLeft, paddingTop,
                    paddingRight, contentHeaderChild.getPaddingBottom());
                HnPatternHelper.printDebugLog(TAG, "onMeasure: contentHeaderChild paddingLeft=" + paddingLeft
                    + ", paddingRight=" + paddingRight + ", paddingTop" + paddingTop);

                // 使用setTranslationZ保证绘制时在滚动view上方
                contentHeaderChild.setTranslationZ(0.01f);
                // The header is measured before the content views are padded because its measured
                // height becomes their top offset.
                contentHeaderChild.measure(widthMeasureSpec, contentHeaderChild.getMeasuredHeight());
            }

            // Scrollable targets are searched only inside the second child, so the header itself
            // is never scanned.
            View containViews = getChildAt(1);
            List scrollableViews = findScrollViewsByTag(containViews);
            if (contentHeaderChild != null) {
                HnPatternHelper.printDebugLog(TAG, "onMeasure: findScrollViewsByTag finish"
                    + " contentHeaderChild.getMeasuredHeight()=" + contentHeaderChild.getMeasuredHeight());
            }
            if (scrollableViews != null && !scrollableViews.isEmpty() && contentHeaderChild != null) {
                for (Object scrollableView : scrollableViews) {
                    View view = (View) scrollableView;
                    HnPatternHelper.printDebugLog(TAG, "onMeasure: scrollableViews= " + view);
                    // The original padding is stored through the helper so changeNextChildPadding
                    // can read it back with getOriginPadding and add the offsets to it.
                    HnPatternHelper.saveViewOriginPadding(view);
                    changeNextChildPadding(view, contentHeaderChild.getMeasuredHeight());
                }
            }
            if (mNonScrollViews != null && mNonScrollViews.length != 0 && contentHeaderChild != null) {
                View[] nonScrollViews = mNonScrollViews;
                int length = nonScrollViews.length;
                for (int i = 0; i < length; ++i) {
                    View nonScrollView = nonScrollViews[i];
                    HnPatternHelper.printDebugLog(TAG, "onMeasure: nonScrollView=" + nonScrollView);
                    HnPatternHelper.saveViewOriginPadding(nonScrollView);
                    changeNextChildPadding(nonScrollView, contentHeaderChild.getMeasuredHeight());
                }
            }
        }
        // Runs after the padding changes so the children are measured with their new padding in
        // this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private List findScrollViewsByTag(View containViews) {
        List scrollableViewList = new ArrayList();
        dfsFindViewsByTag(containViews, scrollableViewList);
        return scrollableViewList;
    }

    /**
     * Depth-first walk that adds a view before its descendants, so a tagged parent comes before
     * tagged children. Views that are not a ViewGroup end the recursion.
     */
    private void dfsFindViewsByTag(View contentView, List scrollableViewList) {
        if (mBlurBasePattern != null && mBlurBasePattern.getContentHeaderFromViewTag(contentView) != null) {
            scrollableViewList.add(contentView);
        }
        if (contentView instanceof ViewGroup) {
            ViewGroup currGroup = (ViewGroup) contentView;
            int childCount = currGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                dfsFindViewsByTag(currGroup.getChildAt(i), scrollableViewList);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() >= 2) {
            View contentViews = getChildAt(0);
            if (contentViews != null) {
                // 内容头部视图水平方向从0开始布局
                contentViews.layout(0, contentViews.getTop(), contentViews.getMeasuredWidth(),
                        contentViews.getBottom());
            }
            // 滚动条左右边距跟随四周留白
            if (mScrollbarView != null && mAroundPadding != null) {
                // Margins are written before super.onLayout, so FrameLayout places the scrollbar
                // with them in this pass.
                ViewGroup.LayoutParams layoutParams = mScrollbarView.getLayoutParams();
                if (layoutParams instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                    marginLayoutParams.rightMargin = mAroundPadding.right;
                    marginLayoutParams.leftMargin = mAroundPadding.left;
                }
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * An around-padding change is only stored and takes effect at the next measure, while a search
     * view layout change requests a new layout right away.
     */
    private HnBlurHeaderFrameLayoutListener mBlurHeaderFrameLayoutListener = new HnBlurHeaderFrameLayoutListener() {
        @Override
        public void aroundPaddingChange(Rect aroundPadding) {
            HnPatternHelper.printDebugLog(TAG, "aroundPaddingChange: aroundPadding=" + aroundPadding);
            mAroundPadding = aroundPadding;
        }

        @Override
        public void searchViewLayoutChange() {
            if (mBlurBasePattern != null) {
                HnPatternHelper.printDebugLog(TAG, "searchViewLayoutChange requestLayout TopContainerHeight="
                    + mBlurBasePattern.getTopContainerHeight());
            }
            requestLayout();
        }
    };

    /**
     * Target padding is built from the view's stored original padding. Left and right add the
     * around-padding sides, top adds the given header height, and bottom adds the scrollable-view
     * bottom padding, or the bottom container height when that is -1. Example: original left 8
     * with around left 16 gives 24; header 120 with original top 4 gives 124; original bottom 0,
     * scrollable bottom -1 and bottom container 56 give 56.
     */
    private void changeNextChildPadding(View view, int paddingTop) {
        if (view == null || mBlurBasePattern == null) {
            HnLogger.error(TAG, "changeNextChildPadding: view=" + view + ", mBlurBasePattern=" + mBlurBasePattern);
            return;
        }
        int originPaddingLeft = HnPatternHelper.getOriginPadding(view, HnPatternHelper.PADDING_LEFT);
        int paddingLeft = originPaddingLeft;
        if (mAroundPadding != null) {
            paddingLeft += mAroundPadding.left;
        }
        int originPaddingTop = HnPatternHelper.getOriginPadding(view, HnPatternHelper.PADDING_TOP);
        paddingTop += originPaddingTop;
        int originPaddingRight = HnPatternHelper.getOriginPadding(view, HnPatternHelper.PADDING_RIGHT);
        int paddingRight = originPaddingRight;
        if (mAroundPadding != null) {
            paddingRight += mAroundPadding.right;
        }
        int originPaddingBottom = HnPatternHelper.getOriginPadding(view, HnPatternHelper.PADDING_BOTTOM);
        int paddingBottom = originPaddingBottom
            + ((mBlurBasePattern.getScrollableViewPaddingBottom() != -1)
            ? mBlurBasePattern.getScrollableViewPaddingBottom() : mBlurBasePattern.getBottomContainerHeight());
        HnPatternHelper.printDebugLog(TAG, "changeNextChildPadding: originPaddingLeft=" + originPaddingLeft
            + ", originPaddingTop=" + originPaddingTop + ", newPaddingTop=" + paddingTop
            + ", originPaddingRight=" + originPaddingRight + ", originPaddingBottom=" + originPaddingBottom);
        HnPatternHelper.printDebugLog(TAG, "changeNextChildPadding:"
            + "paddingTop:" + paddingTop + "paddingLeft:" + paddingLeft
            + ", paddingRight=" + paddingRight + ", view=" + view);
        // Padding is written only when the helper reports a difference, so repeated measures with
        // the same values leave the view untouched.
        boolean changed = HnPatternHelper.checkPaddingChanged(view, paddingLeft, paddingTop, paddingRight,
                paddingBottom);
        HnPatternHelper.printDebugLog(TAG, "checkPaddingChanged=" + changed);
        if (changed) {
            view.getPaddingTop();

            // In the split case, the parent takes the side padding with zero top and bottom.
            if (!(view instanceof AbsListView) || mIsListViewCutModeNever) {
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                ((View) view.getParent()).setPadding(paddingLeft, 0, paddingRight, 0);
                view.setPadding(0, paddingTop, 0, paddingBottom);
            }
        }

        // Clip-to-padding is turned off whether or not the padding changed, so content is drawn
        // into the padded area instead of being cut at its edge.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(false);
        }
    }
}
