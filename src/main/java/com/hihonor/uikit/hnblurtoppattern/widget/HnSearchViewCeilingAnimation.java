/*
 * Moves a search view up into the place of a top header (and an optional sub tab), and back down,
 * either as an animation or as an instant jump. getWholeMoveAnimator builds an unstarted
 * AnimatorSet for the open or the cancel direction. The set fades the header's children, slides
 * the sub tab, and runs one driver animator whose value sets the search view's top and start
 * margins, the mask and back-button alpha, and the list scroll bookkeeping.
 * setStatusWithoutMoveAnimator and onConfigurationChanged cancel any running set and apply the end
 * state directly. The stored animators and the "getting" flags are the shared state that keeps a
 * second request from starting while one is in progress.
 */
package com.hihonor.uikit.hnblurtoppattern.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共工具类，将AppBarLayout和SearchView同时执行开始/结束动画的逻辑封装在该类中。
 * HnSearchViewCeilingAnimation提供了带动画执行的接口，具备回退到cancel/open状态的功能
 */
public class HnSearchViewCeilingAnimation {

    /**
     * 构造一个AnimationParams对象，用于动画的初始化操作
     */
    public static class AnimationParams {
        private View mSearchView;
        private View mMask;
        private View mBackButton;
        private View mList;

        /**
         * Only holds the views. The list is optional and may be null, and the outer class reads
         * mList directly because it has no getter.
         */
        public AnimationParams(View searchView, View mask, View backButton, View list) {
            this.mSearchView = searchView;
            this.mMask = mask;
            this.mBackButton = backButton;
            this.mList = list;
        }

        /**
         * 获取回退按钮
         *
         * @return 回退按钮
         */
        public View getBackButton() {
            return mBackButton;
        }

        /**
         * 获取遮罩
         *
         * @return 遮罩
         */
        public View getMask() {
            return mMask;
        }

        /**
         * 获取搜索框
         *
         * @return 搜索框
         */
        public View getSearchView() {
            return mSearchView;
        }
    }

    private static final String TAG = "HnSearchViewCeilingAnimation";

    private HnSearchViewCeilingAnimation.AnimationParams mAnimationParams;
    private View mTopHeaderView;
    private View mSubTab;
    private View mSearchView;
    private View mBackView;
    private View mList;
    private View mMaskView;

    /**
     * Read only through isAdjustCutoutDisplay(). When it is true, the margin-start targets
     * subtract mPaddingStartForSearch.
     */
    private boolean mAdjustCutoutDisplay = false;
    /**
     * Result of checkAnimationParams(). While it is false, getWholeMoveAnimator returns null, and
     * onConfigurationChanged and setStatusWithoutMoveAnimator return at once.
     */
    private boolean mIsInited = false;
    /**
     * Both flags are true while an animator is being built or a static state is being applied.
     * isRunning() counts them as running, so a nested request made from a hook during that time
     * gets null.
     */
    private boolean mIsGettingOpenAnimator = false;
    private boolean mIsGettingCancelAnimator = false;

    /**
     * These hold the last built sets so that isRunning(), onConfigurationChanged() and
     * setStatusWithoutMoveAnimator() can check whether they are running and cancel them.
     */
    private Animator mOpenAnimator;
    private Animator mCancelAnimator;

    private int mPaddingStartForSearch;

    /**
     * List bookkeeping used by scrollListWithSearchView. It is reset by getListScrollRangeAndBase
     * on the first frame, when the time fraction is 0.
     */
    private float mListScrollBase = 0.0f;
    private float mListScrollRange = 0.0f;

    private Activity mActivity = null;
    // 列表是否为RecyclerView
    private boolean mIsRecyclerView = false;
    /**
     * A size of 0 with UNSPECIFIED lets measure() report a view's desired size with no parent
     * limit. This gives a measured width or height even before layout has run.
     */
    private static final int DEFAULT_MEASURE_SPEC =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Reflection handles resolved once per class load. If the getLayoutManager lookup fails,
     * sMethodGetManager stays null and initRecyclerView() then always returns false.
     */
    private static Class sRecyclerView;
    private static Method sMethodGetManager;
    private static Class sRecyclerViewLinear;
    private static Method sMethodLinearGetItemCount;
    private static Method sMethodLinearGetViewByPos;
    private static Method sMethodLinearGetLastPos;
    private static Class sRecyclerViewStagger;
    private static Method sMethodStaggerGetItemCount;
    private static Method sMethodStaggerGetViewByPos;
    private static Method sMethodStaggerGetLastPos;
    private static Method sMethodStaggerGetSpanCount;

    // 获取RecycleView
    static {
        // LinearLayoutManager
        try {
            sRecyclerView = RecyclerView.class;
            sMethodGetManager = RecyclerView.class.getMethod("getLayoutManager");
            sRecyclerViewLinear = LinearLayoutManager.class;
            sMethodLinearGetItemCount = LinearLayoutManager.class.getMethod("getItemCount");
            sMethodLinearGetViewByPos = sRecyclerViewLinear.getMethod("findViewByPosition", int.class);
            sMethodLinearGetLastPos = sRecyclerViewLinear.getMethod("findLastVisibleItemPosition");
        } catch (NoSuchMethodException e) {
            sRecyclerViewLinear = null;
            HnLogger.warning(TAG, "fail to get LinearLayoutManager class and name: NoSuchMethod");
        }
        // StaggeredGridLayoutManager
        try {
            sRecyclerViewStagger = StaggeredGridLayoutManager.class;
            sMethodStaggerGetItemCount = StaggeredGridLayoutManager.class.getMethod("getItemCount");
            sMethodStaggerGetViewByPos = sRecyclerViewStagger.getMethod("findViewByPosition", int.class);
            sMethodStaggerGetLastPos = sRecyclerViewStagger.getMethod("findLastVisibleItemPositions", int[].class);
            sMethodStaggerGetSpanCount = sRecyclerViewStagger.getMethod("getSpanCount");
        } catch (NoSuchMethodException e) {
            sRecyclerViewStagger = null;
            HnLogger.warning(TAG, "fail to get StaggeredGridLayoutManager class and name: NoSuchMethod");
        }
    }

    /**
     * 构造一个HnSearchViewCeilingAnimation对象，用于动画的初始化操作
     *
     * @param topHeader     AppBarLayout
     * @param subTab        AppBarLayout之下的子tab（可选）
     * @param animParams    动画所需的控件集合
     */
    public HnSearchViewCeilingAnimation(View topHeader, View subTab, HnSearchViewCeilingAnimation.AnimationParams animParams) {
        this.mAnimationParams = animParams;
        this.mTopHeaderView = topHeader;
        this.mSubTab = subTab;
        this.mList = mAnimationParams.mList;
        this.mIsInited = checkAnimationParams();
    }

    /**
     * 构造一个HnSearchViewCeilingAnimation对象，用于动画的初始化操作
     *
     * @param topHeader     AppBarLayout
     * @param animParams    动画所需的控件集合
     */
    public HnSearchViewCeilingAnimation(View topHeader, HnSearchViewCeilingAnimation.AnimationParams animParams) {
        this.mAnimationParams = animParams;
        this.mTopHeaderView = topHeader;
        this.mList = mAnimationParams.mList;
        this.mIsInited = checkAnimationParams();
    }

    /**
     * Caches the views and fails when the params, search view, back button or top header is
     * missing. The mask is optional, and every later use of it is null-checked. Whether the list
     * is a RecyclerView is decided once, here.
     */
    private boolean checkAnimationParams() {
        if (mAnimationParams == null) {
            return false;
        }
        mSearchView = mAnimationParams.getSearchView();
        if (mSearchView == null) {
            return false;
        }

        mBackView = mAnimationParams.getBackButton();
        if (mBackView == null) {
            return false;
        }

        if (mTopHeaderView == null) {
            return false;
        }

        mMaskView = mAnimationParams.getMask();
        // 判断列表是否为RecyclerView
        mIsRecyclerView = initRecyclerView();
        return true;
    }

    /**
     * Animates the alpha of childView's children. In the cancel direction the fade runs 0 to 1 and
     * is delayed so that it ends with the driver animator. For example, top=120 and
     * searchHeight=60 give distanceByPercent=300, duration=200 and delay=100, so it ends at 300
     * ms, the same as getWholeTimeAnimator's 120*150/60. In the open direction it fades 1 to 0 in
     * a fixed 100 ms. Integer division truncates every value.
     */
    private Animator getAppBarAnimator(final View childView, int searchHeight, int top, final boolean isExpand) {
        if (searchHeight <= 0) {
            return null;
        }

        final float startValue;
        final float endValue;
        final int delay;
        final int duration;
        final int distanceByPercent = top * 150 / searchHeight;
        if (!isExpand) {
            startValue = 0.0f;
            endValue = 1.0f;
            duration = top * 100 / searchHeight;
            delay = distanceByPercent - duration;
        } else {
            startValue = 1.0f;
            endValue = 0.0f;
            delay = 0;
            duration = 100;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startValue, endValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                float animFraction = (float) animator.getAnimatedValue();
                setChildAlpha(childView, animFraction);
            }
        });
        if (!isExpand) {
            valueAnimator.setStartDelay(delay);
        }
        valueAnimator.setInterpolator(AnimationUtils.loadInterpolator(childView.getContext(), android.R.interpolator.fast_out_slow_in));
        valueAnimator.setDuration(duration);
        return valueAnimator;
    }

    /**
     * Builds the set that returns from the open state. The open state is shown by a negative
     * search top margin, whose magnitude becomes the distance and the duration base. If the margin
     * is zero or positive, or the height is not positive, it only clears focus and returns null.
     * The building flag is reset on every exit path.
     */
    private Animator getBelowToolbarCancelMoveAnimator() {
        AnimatorSet cancelAnimSet = null;
        this.mIsGettingCancelAnimator = true;

        int searchHeight = this.mSearchView.getHeight();
        ViewGroup.LayoutParams layoutParams = this.mSearchView.getLayoutParams();
        float dstMarginTop;
        float dstTranslationY;

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            dstMarginTop = marginLayoutParams.topMargin;
        } else {
            HnLogger.error(TAG, "mSearchView MarginLayoutParams error");
            mIsGettingCancelAnimator = false;
            return null;
        }
        dstTranslationY = dstMarginTop;

        // The condition holds only when the search view currently sits above its resting place,
        // that is, when the top margin is negative.
        if (!(dstTranslationY >= 0) && searchHeight > 0) {
            // The start margin is read before the animation, so each frame scales it down from its
            // open value to 0.
            final int marginStart = getSearchCurrentMarginStart();
            View target = this.mSearchView;
            int top = (int) -dstTranslationY;

            // The driver runs 1 to 0, so currTimeFraction is the fraction of the open state left.
            // With a top margin of -120 and a fraction of 0.5, the new margin is -60. Height is
            // already known to be positive here, so the animator is not null.
            ValueAnimator spaceAnimator = getWholeTimeAnimator(target, searchHeight, top, false);
            spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (animator == null) {
                        return;
                    }
                    float currTimeFraction = (float) animator.getAnimatedValue();

                    // 透明度
                    procWholeTimeAlphaAnimation(mMaskView, mBackView, currTimeFraction);

                    // mSearchView宽度
                    float dstMarginStart = marginStart * currTimeFraction;
                    if (isAdjustCutoutDisplay()) {
                        dstMarginStart =
                                (marginStart - mPaddingStartForSearch) * currTimeFraction;
                    }
                    procSearchWholeTimeAnimation(mSearchView, dstMarginStart);

                    // mSearchView高度
                    float oldMarginTop = getSearchCurrentMarginTop();
                    float newMarginTop = currTimeFraction * dstTranslationY;
                    procSearchMarginTopChange(mSearchView, newMarginTop);
                    // getAnimatedFraction() is passed instead of the value because it is 0 on the
                    // first frame in both directions. That is the point at which
                    // scrollListWithSearchView recaptures its base and range.
                    scrollListWithSearchView(oldMarginTop, newMarginTop,
                            animator.getAnimatedFraction(), false);
                }
            });
            cancelAnimSet = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<Animator>();
            animatorList.add(getAppBarAnimator(mTopHeaderView, searchHeight, (int) top, false));
            if (this.mSubTab != null) {
                // Passing searchHeight as the distance gives the sub tab a 100 ms fade after a 50
                // ms delay, so it ends at 150 ms whatever the header offset is.
                animatorList.add(getAppBarAnimator(this.mSubTab, searchHeight, searchHeight, false));
                Animator subTabMarginAnim = subTabMarginChangeAnim(this.mSubTab, false);
                if (subTabMarginAnim != null) {
                    animatorList.add(subTabMarginAnim);
                }
            }
            animatorList.add(spaceAnimator);
            cancelAnimSet.playTogether(animatorList);
            procCancelAnimationListener(cancelAnimSet, spaceAnimator);
            mIsGettingCancelAnimator = false;
            // The set is stored before it is returned so that isRunning() blocks new requests once
            // the caller starts it.
            mCancelAnimator = cancelAnimSet;
            return cancelAnimSet;
        } else {
            this.mSearchView.clearFocus();
            HnLogger.error(TAG, "getBelowToolbarCancelAnimator: SearchView's translation is not match"
                    + " the condition.");
        }

        mIsGettingCancelAnimator = false;
        return null;
    }

    /**
     * Builds the set that moves the search view up to cover the header (or the sub tab) and slides
     * the back button in. It rejects a search view whose width differs from the header's or whose
     * height is not positive. It also rejects the case where the back-button width or the header
     * height would give a zero target.
     */
    private Animator getBelowToolbarOpenMoveAnimator() {
        AnimatorSet animatorSet = null;
        this.mIsGettingOpenAnimator = true;
        int searchHeight = this.mSearchView.getHeight();

        if (mSearchView.getWidth() != mTopHeaderView.getWidth()) {
            HnLogger.error(TAG, "getBelowToolbarOpenAnimator: search's width is not equal to toolbar's.");
            this.mIsGettingOpenAnimator = false;
            return null;
        }
        if (searchHeight <= 0) {
            HnLogger.error(TAG, "getBelowToolbarOpenAnimator: search's width is not equal to toolbar's.");
            this.mIsGettingOpenAnimator = false;
            return null;
        }

        // mSearchView的最终指标
        final int dstMarginStart = getSearchMarginStart();
        // When a sub tab exists, the search view travels only the sub tab's height, because the
        // sub tab itself slides up over the header.
        View view = this.mSubTab == null ? mTopHeaderView : this.mSubTab;
        final float dstHeightPx = view.getHeight();
        final float dstTranslationY = -dstHeightPx;

        // A back-button width of 0 means there is nowhere to slide the search view's start edge,
        // so the animator is not built.
        final float checkMarginValue = dstMarginStart;
        final float checkTranslationYValue = Float.compare(dstTranslationY, 0f);

        if (!(checkMarginValue > 0 && checkTranslationYValue < 0)) {
            HnLogger.error(TAG, "getBelowToolbarOpenAnimator: fail to get the animator values.");
            this.mIsGettingOpenAnimator = false;
            return null;
        }

        // The back button is placed at the search view's Y with alpha 0 and made visible before
        // the set starts, so the fade-in begins from an invisible but laid-out view.
        setBackViewBeforeOpenAnimator(0);

        final int searchViewHeight = searchHeight;
        final int distance = searchViewHeight;
        // The distance equals the height, so the driver always lasts 150 ms (56*150/56=150, for
        // example). It runs 0 to 1, so the value is the fraction of the open state reached.
        ValueAnimator spaceAnimator = getWholeTimeAnimator(this.mSearchView, searchViewHeight, distance, true);
        spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                float currTimeFraction = (float) animator.getAnimatedValue();

                float dstMarginStartPx = dstMarginStart * currTimeFraction;
                if (isAdjustCutoutDisplay()) {
                    dstMarginStartPx =
                            (dstMarginStart - mPaddingStartForSearch) * currTimeFraction;
                }
                procSearchWholeTimeAnimation(mSearchView, dstMarginStartPx);

                // 透明度
                procWholeTimeAlphaAnimation(mMaskView, mBackView, currTimeFraction);

                // mSearchView translationY
                float oldMarginTop = getSearchCurrentMarginTop();
                float newMarginTop = currTimeFraction * dstTranslationY;
                procSearchMarginTopChange(mSearchView, newMarginTop);
                scrollListWithSearchView(oldMarginTop, newMarginTop, animator.getAnimatedFraction(), true);
            }
        });
        animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();

        // In this direction the header fade is a fixed 100 ms, so the header is gone before the
        // search view finishes its 150 ms move.
        animatorList.add(getAppBarAnimator(mTopHeaderView, searchViewHeight,
                searchViewHeight, true));
        if (this.mSubTab != null) {
            animatorList.add(getAppBarAnimator(this.mSubTab, searchViewHeight, searchViewHeight, true));
            Animator subTabMarginAnim = subTabMarginChangeAnim(this.mSubTab, true);
            if (subTabMarginAnim != null) {
                animatorList.add(subTabMarginAnim);
            }
        }
        animatorList.add(spaceAnimator);
        animatorSet.playTogether(animatorList);
        procOpenAnimationListener(animatorSet, spaceAnimator);
        mIsGettingOpenAnimator = false;
        mOpenAnimator = animatorSet;
        return animatorSet;
    }

    /**
     * The range is the search view's measured height. The base starts at 0 when opening and at the
     * current (negative) top margin when cancelling.
     */
    private void getListScrollRangeAndBase(boolean isOpen) {
        mListScrollRange = mSearchView.getMeasuredHeight();
        if (isOpen) {
            mListScrollBase = 0.0f;
        } else {
            mListScrollBase = getSearchCurrentMarginTop();
        }
    }

    /**
     * A negative start margin is reported as 0, the same as having no MarginLayoutParams.
     */
    private int getSearchCurrentMarginStart() {
        int currMarginStart = 0;
        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            currMarginStart = marginLayoutParams.getMarginStart();
            if (currMarginStart > 0) {
                return currMarginStart;
            }
        }

        return 0;
    }

    /**
     * Returns 0 when the layout params carry no margins, which callers treat as the closed
     * position.
     */
    private int getSearchCurrentMarginTop() {
        int searchMarginTopPx = 0;
        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            searchMarginTopPx = marginLayoutParams.topMargin;
        } else {
            HnLogger.error(TAG, "mSearchView MarginLayoutParams error");
            return 0;
        }
        return searchMarginTopPx;
    }

    /**
     * Builds the driver animator: 0 to 1 when expanding, 1 to 0 otherwise, with a duration of
     * |top*150/height| ms. A height of 0 or less returns null. Only subTabMarginChangeAnim checks
     * for that, because the move builders have already ensured a positive height.
     */
    private ValueAnimator getWholeTimeAnimator(View childView, int height, int top, boolean isExpand) {
        if (height <= 0) {
            return null;
        }
        Context context = childView.getContext();
        int duration = top * 150 / height;
        ValueAnimator animatorSet = null;
        if (isExpand) {
            animatorSet = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            animatorSet = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        animatorSet.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in));
        animatorSet.setDuration(Math.abs(duration));
        return animatorSet;
    }

    /**
     * AbsListView is excluded first. isInstance also accepts subclasses of RecyclerView.
     */
    private boolean initRecyclerView() {
        if (mList instanceof AbsListView || sRecyclerView == null || sMethodGetManager == null) {
            return false;
        }
        return sRecyclerView.isInstance(mList);
    }

    /**
     * Reports busy while an animator is being built or a static state applied, and also while
     * either stored set is running.
     */
    private boolean isRunning() {
        if (this.mIsGettingOpenAnimator || this.mIsGettingCancelAnimator) {
            return true;
        }
        if (this.mOpenAnimator != null && this.mOpenAnimator.isRunning()) {
            return true;
        }
        if (this.mCancelAnimator != null && this.mCancelAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * On the end callback the header is forced fully opaque, then the back button is hidden and
     * the start margin reset. AnimatorSet also calls onAnimationEnd after cancel(), so these steps
     * run when setStatusWithoutMoveAnimator stops it too.
     */
    private void procCancelAnimationListener(Animator animatorSet, Animator spaceAnimator) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setChildAlpha(mTopHeaderView, 1.0f);
                onCancelAnimationEnd();
                setSearchBackGroundExtendEnable(false);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onCancelAnimationStart();
                setSearchBackGroundExtendEnable(true);
            }
        });
    }

    /**
     * Start shows the back button and focuses the search view. The end callback only forwards to
     * the overridable hook.
     */
    private void procOpenAnimationListener(Animator animatorSet, Animator spaceAnimator) {
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onOpenAnimationEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                onOpenAnimationStart();
                setSearchBackGroundExtendEnable(true);
            }
        });
    }

    /**
     * When the params have no margins, a new MarginLayoutParams is built from them, and that is
     * what the view receives. The margin is truncated to an int, so -59.7 becomes -59.
     * setLayoutParams triggers a new layout on every frame.
     */
    private void procSearchMarginTopChange(View childView, float dstMarginTop) {
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, (int) dstMarginTop, marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin);
        childView.setLayoutParams(marginLayoutParams);
    }

    /**
     * Uses the same params conversion as procSearchMarginTopChange. A growing start margin narrows
     * the search view from its start edge to make room for the back button.
     */
    private void procSearchWholeTimeAnimation(View searchView, float dstMarginStart) {
        ViewGroup.LayoutParams layoutParams = searchView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        marginLayoutParams.setMarginStart((int) dstMarginStart);
        searchView.setLayoutParams(marginLayoutParams);
    }

    /**
     * The mask tops out at 0.2 alpha while the back button goes up to 1. A fraction of 0.5 gives
     * mask 0.1 and back button 0.5. The back button is never null once initialization has
     * succeeded.
     */
    private void procWholeTimeAlphaAnimation(View maskView, View backView, float currTimeFraction) {
        int maskMaxAlpha = 20;
        if (maskView != null) {
            maskView.setAlpha(maskMaxAlpha / 100f * currTimeFraction);
        }
        backView.setAlpha(1.0f * currTimeFraction);
    }

    /**
     * Both callers pass 0, so the back button gets the search view's current Y with no extra
     * offset, is made transparent, and becomes visible.
     */
    private void setBackViewBeforeOpenAnimator(int delta) {
        setBackViewPosition(this.mSearchView.getY(), delta);
        this.mBackView.setAlpha(0.0f);
        this.mBackView.setVisibility(View.VISIBLE);
    }

    /**
     * For a ViewGroup only the direct children get the alpha, not the group itself, so the group's
     * own background stays drawn.
     */
    private void setChildAlpha(View child, float alpha) {
        if (child instanceof ViewGroup) {
            ViewGroup viewChild = (ViewGroup) child;
            int childCount = viewChild.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = viewChild.getChildAt(i);
                if (view != null) {
                    view.setAlpha(alpha);
                }
            }
        } else {
            child.setAlpha(alpha);
        }
    }

    /**
     * Has no effect. The start and end listeners still call it with true and false.
     */
    private void setSearchBackGroundExtendEnable(boolean enable) {
        // do nothing
    }

    /**
     * Slides the sub tab's top margin between 0 and minus the header height. Expanding always
     * lasts 150 ms. Collapsing uses headerHeight*150/subTabHeight: with a header of 120 and a sub
     * tab of 48 that is 375 ms. A sub tab of zero height yields null, and the callers then leave
     * it out of the set.
     */
    private ValueAnimator subTabMarginChangeAnim(View subHeader, final boolean isExpand) {
        if (subHeader == null || mTopHeaderView == null) {
            return null;
        }

        final float dstTranslationY = -mTopHeaderView.getHeight();

        ValueAnimator animatorSet = null;
        if (isExpand) {
            animatorSet = getWholeTimeAnimator(subHeader, subHeader.getHeight(), subHeader.getHeight(), true);
        } else {
            animatorSet = getWholeTimeAnimator(mSearchView, subHeader.getHeight(), (int) -dstTranslationY, false);
        }
        if (animatorSet == null) {
            return null;
        }
        animatorSet.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                float currTimeFraction = (float) animator.getAnimatedValue();
                float newMarginTop = currTimeFraction * dstTranslationY;
                procSearchMarginTopChange(subHeader, newMarginTop);
            }
        });
        return animatorSet;
    }

    /**
     * Applies the closed state at once, with the same hooks as an animated cancel. The bookkeeping
     * call runs before the margin is reset, with fraction 0, so the base is recaptured from the
     * still-open margin.
     */
    private void translateMarginToCancelStatusForToolbar() {
        this.mIsGettingCancelAnimator = true;
        onCancelAnimationStart();

        procWholeTimeAlphaAnimation(mMaskView, mBackView, 0.0f);
        procSearchWholeTimeAnimation(mSearchView, 0.0f);

        int oldMarginTopPx = getSearchCurrentMarginTop();
        float newMarginTopPx = 0.0f;
        scrollListWithSearchView(oldMarginTopPx, newMarginTopPx, 0f, false);
        procSearchMarginTopChange(mSearchView, newMarginTopPx);

        setChildAlpha(mTopHeaderView, 1.0f);
        if (this.mSubTab != null) {
            procSearchMarginTopChange(this.mSubTab, 0.0f);
            setChildAlpha(this.mSubTab, 1.0f);
        }
        setSearchBackGroundExtendEnable(false);

        onCancelAnimationEnd();
        this.mIsGettingCancelAnimator = false;
    }

    /**
     * Applies the open state at once. The header is measured first so that its measured height is
     * available even before layout, and that height is the list target. The fraction passed is 1,
     * so the existing scroll base is kept. The search and sub tab margins use the laid-out heights
     * of the header and the sub tab.
     */
    private void translateMarginToOpenStatusForToolbar() {
        this.mIsGettingOpenAnimator = true;
        this.mTopHeaderView.measure(DEFAULT_MEASURE_SPEC, DEFAULT_MEASURE_SPEC);

        setBackViewBeforeOpenAnimator(0);

        float oldMarginTopPx = getSearchCurrentMarginTop();
        float newMarginTopPx = -this.mTopHeaderView.getMeasuredHeight();
        scrollListWithSearchView(oldMarginTopPx, newMarginTopPx, 1f, true);

        onOpenAnimationStart();
        setSearchBackGroundExtendEnable(true);

        int searchMarginStartPx = getSearchMarginStart();

        procSearchWholeTimeAnimation(mSearchView, searchMarginStartPx);
        if (this.mSubTab != null) {
            procSearchMarginTopChange(this.mSubTab, -this.mTopHeaderView.getHeight());
            setChildAlpha(this.mSubTab, 0.0f);
        }

        View view = this.mSubTab == null ? this.mTopHeaderView : this.mSubTab;
        procSearchMarginTopChange(mSearchView, -view.getHeight());

        procWholeTimeAlphaAnimation(mMaskView, mBackView, 1.0f);
        setChildAlpha(this.mTopHeaderView, 0.0f);

        onOpenAnimationEnd();
        this.mIsGettingOpenAnimator = false;
    }

    /**
     * 回退按钮展开完成的长度
     *
     * @return 回退按钮展开完成的长度
     */
    protected int getSearchMarginStart() {
        if (this.mBackView == null) {
            HnLogger.error(TAG, "getSearchMarginStart mBackView is null");
            return 0;
        }

        int widthPx = this.mBackView.getLayoutParams().width;
        if (widthPx > 0) {
            return widthPx;
        }

        widthPx = this.mBackView.getWidth();
        if (widthPx > 0) {
            return widthPx;
        }

        this.mBackView.measure(DEFAULT_MEASURE_SPEC, DEFAULT_MEASURE_SPEC);
        widthPx = this.mBackView.getMeasuredWidth();
        if (widthPx > 0) {
            return widthPx;
        }

        return 0;
    }

    /**
     * 获取动画Animator对象
     *
     * @param isExpand true返回爆炸阶段的Animator，为false时返回倒放收敛阶段的Animator
     * @return Animator对象
     */
    public Animator getWholeMoveAnimator(final boolean isExpand) {
        if (!mIsInited) {
            HnLogger.error(TAG, "getWholeMoveAnimator: has not initialized.");
            return null;
        }

        if (isRunning()) {
            HnLogger.warning(TAG, "getWholeMoveAnimator: isRunning.");
            return null;
        }

        if (isExpand) {
            return getBelowToolbarOpenMoveAnimator();
        } else {
            return getBelowToolbarCancelMoveAnimator();
        }
    }

    /**
     * 是否需要适配camera_hole展示
     *
     * @return 需要适配camera_hole展示返回true，否则为false
     */
    public boolean isAdjustCutoutDisplay() {
        return mAdjustCutoutDisplay;
    }

    /**
     * 动画cancel/收敛阶段结束调用该函数
     */
    protected void onCancelAnimationEnd() {
        mBackView.setVisibility(View.INVISIBLE);
        mSearchView.clearFocus();
        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMarginStart(0);
            mSearchView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 动画cancel/收敛阶段刚开始时调用该函数
     */
    protected void onCancelAnimationStart() {
        // do nothing
    }

    /**
     * 如果需要支持在横竖屏切换时进行打开动画的模拟，则需要在configurationChanged中调用该函数
     */
    public void onConfigurationChanged() {
        if (mIsInited == false) {
            return;
        }

        boolean isStatusChange = false;
        if (this.mOpenAnimator != null && this.mOpenAnimator.isRunning()) {
            isStatusChange = true;
        }

        ViewGroup.LayoutParams layoutParams = mSearchView.getLayoutParams();
        if (!isStatusChange && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (marginLayoutParams.getMarginStart() != 0) {
                isStatusChange = true;
            }
        }

        if (this.mCancelAnimator != null && this.mCancelAnimator.isRunning()) {
            isStatusChange = false;
        }
        setStatusWithoutMoveAnimator(isStatusChange);
    }

    /**
     * 动画open/爆炸阶段结束调用该函数
     * 可以在该函数中调用多动画的执行，如第三方的动画效果等
     */
    protected void onOpenAnimationEnd() {
        // do nothing
    }

    /**
     * Open/爆炸阶段开始调用该函数
     * 该函数中显示了mBackView并让搜索框获取焦点，如果不想按照默认的规则进行设置，可以重写本函数
     */
    protected void onOpenAnimationStart() {
        mBackView.setVisibility(View.VISIBLE);
        if (mSearchView instanceof SearchView) {
            if (!mSearchView.hasFocus()) {
                mSearchView.requestFocus();
            }
        }
    }

    /**
     * 滚动跟随SearchView的List
     *
     * @param oldParams      SearchView上个状态属性或参数
     * @param newParams      SearchView当前状态属性或参数
     * @param animatedValue  动画插值
     * @param isExpand       是否为打开状态
     */
    protected void scrollListWithSearchView(float oldParams, float newParams, float animatedValue, boolean isExpand) {
        if (mList == null) {
            return;
        }
        float searchHeight = mSearchView.getHeight();

        if (Float.compare(animatedValue, 0.0f) == 0) {
            this.getListScrollRangeAndBase(isExpand);
        }

        if (mList instanceof AbsListView || mIsRecyclerView) {
            float targetParams;
            if (Float.compare(this.mListScrollBase, newParams) != 0) {
                if (isExpand) {
                    if (newParams <= oldParams && oldParams <= -searchHeight) {
                        return;
                    } else if (newParams < -mListScrollRange) {
                        targetParams = -mListScrollRange;
                    } else {
                        targetParams = newParams;
                    }
                } else {
                    if (newParams <= -mListScrollRange) {
                        return;
                    } else {
                        targetParams = newParams;
                    }
                }

                // The offset is truncated to whole pixels, and the base only advances by that
                // whole amount.
                int movePosition = (int) (targetParams - this.mListScrollBase);
                if (movePosition != 0) {
                    this.mListScrollBase = this.mListScrollBase + movePosition;
                }
            }
        } else {
            return;
        }
    }

    /**
     * 动画过程中设置回退按钮的位置
     *
     * @param y              回退按钮的新位置
     * @param translationY   回退按钮的新位移
     */
    protected void setBackViewPosition(float y, float translationY) {
        this.mBackView.setY(y);
        this.mBackView.setTranslationY(translationY);
    }

    /**
     * 直接将AppBarLayout和SearchView调到Open或cancel的状态，不执行动画，正在运行的动画会被取消
     * 该函数由onConfigurationChanged调用，用于横竖屏切换快速刷新状态
     * 举例：当切换横竖屏的时候，如果搜索框已经在前端显示了，直接将AppBar和SearchView的状态置为Open状态。方法为：
     * searchAnimation.setStatusWithoutMoveAnimator(isOpen)
     * 解释：isOpen表示搜索框为前端显示或者搜索结果列表前端显示
     *
     * @param isOpen  如果需要将AppBarLayout和SearchView移动到打开状态则设置为true，否则为false
     */
    public void setStatusWithoutMoveAnimator(boolean isOpen) {
        if (!mIsInited) {
            return;
        }
        if (this.mOpenAnimator != null && this.mOpenAnimator.isRunning()) {
            this.mOpenAnimator.cancel();
        }
        if (this.mCancelAnimator != null && this.mCancelAnimator.isRunning()) {
            this.mCancelAnimator.cancel();
        }

        if (mTopHeaderView != null) {
            if (isOpen) {
                translateMarginToOpenStatusForToolbar();
            } else {
                translateMarginToCancelStatusForToolbar();
            }
        }
    }
}
