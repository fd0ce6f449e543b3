/*
 * Extends the platform vertical ScrollView with elastic over-scroll, a spring-back animation and
 * mouse or touchpad scrolling. The constructor wraps the context with this widget's theme, then
 * init reads the sensitivity mode, builds the generic-motion detector and creates the spring
 * helper, a private OverScroller and the touch slop. Touch down stops any running spring or fling,
 * and up or cancel asks the helper to spring back, with per-frame motion stepped in computeScroll.
 * A fling runs on mScroller until it crosses the top or bottom bound, then its velocity passes to
 * the spring helper. Velocity tracking and the no-intercept path apply only while
 * mIsSpringChainEnabled is true, and it starts false.
 */
package com.hihonor.uikit.hwscrollview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwclickanimation.anim.HwSpringBackHelper;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwscrollview.R$attr;
import com.hihonor.uikit.hwscrollview.R$style;
import com.hihonor.uikit.hwscrollview.R$styleable;
import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector;

/**
 * HwScrollView Class
 */
public class HwScrollView extends ScrollView {
    private static final String TAG = "HwScrollView";

    /**
     * Runs the spring-back and over-fling motion; computeScroll checks it before mScroller, so a
     * spring animation outranks a fling.
     */
    private HwSpringBackHelper mHwSpringBackHelper;
    /**
     * Fling scroller used only by fling() and computeScrollByOverScroller, separate from the one
     * ScrollView keeps internally.
     */
    private OverScroller mScroller;

    /**
     * Turns generic motion events into scrolling; built through the overridable factory in
     * initAttrs, and every use is null-checked, so a null detector disables that input.
     */
    private HwGenericEventDetector mGenericEventDetector;

    /**
     * This represents whether to enable the scrolling effect on mouse or touch pad at present.
     */
    private boolean mIsExtendScrollEnabled = true;

    /**
     * This represents whether to enable the overScrolling effect
     */
    private boolean mIsEnforceableOverScrollEnabled = true;

    /**
     * Becomes true once a move during interception passes the touch slop; reset on down, up and
     * cancel.
     */
    private boolean mIsBeingDragged = false;

    /**
     * Set only on ACTION_DOWN, so move distances are measured from the press point, not from the
     * previous move.
     */
    private int mLastMotionY;

    /**
     * Captured on down only while spring chain mode is on; used to find the pointer's index in
     * later events.
     */
    private int mActivePointerId;

    private int mTouchSlop;

    /**
     * Vertical velocity taken on release in pixels per second, capped at 8000 in either direction.
     */
    private float mVelocityY;

    /**
     * Obtained on each tracked down and recycled and nulled by release() after the up event.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * When false and the child fits inside the view, overScrollBy refuses to scroll at all.
     */
    private boolean mIsSupportOneScreenScroll = true;

    /**
     * While true, onInterceptTouchEvent never intercepts and touch velocity is tracked.
     */
    private boolean mIsSpringChainEnabled = false;

    /**
     * When false, child-rectangle requests use this class's own calculation instead of the
     * superclass one.
     */
    private boolean mIsPaddingAreaVisibleToUser = true;

    /**
     * HwScrollView Constructor.
     *
     * @param context This is a context property
     * @param attrs This is an Attribute set.
     */
    public HwScrollView(Context context, AttributeSet attrs) {
        // Uses the hwScrollViewStyle theme attribute as the default style.
        this(context, attrs, R$attr.hwScrollViewStyle);
    }

    /**
     * HwScrollView Constructor.
     *
     * @param context This is a context property.
     * @param attrs This is an Attribute set.
     * @param defStyleAttr This is an Attribute style.
     */
    public HwScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super runs so the superclass reads styles from the wrapped
        // theme; init then uses that same wrapped context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        init(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * Static because it must run before the superclass constructor; passes the style attribute and
     * this widget's theme resource to HwWidgetCompat.
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R$style.Theme_Magic_HwScrollView);
    }

    /**
     * compute Scroll
     */
    @Override
    public void computeScroll() {
        // A spring step wins over a fling step; the superclass runs only when neither animation
        // has work left.
        if (mHwSpringBackHelper != null && mHwSpringBackHelper.computeScrollOffset()) {
            computeSpringScroll();
        } else if (mScroller.computeScrollOffset()) {
            computeScrollByOverScroller();
        } else {
            super.computeScroll();
        }
    }

    /**
     * Protected factory so a subclass can supply another detector, or null to turn off generic
     * scrolling.
     */
    protected HwGenericEventDetector createGenericEventDetector() {
        return new HwGenericEventDetector(getContext());
    }

    /**
     * The listener ignores horizontal deltas; a zero deltaY returns false so the event is not
     * consumed, and any other value scrolls vertically.
     */
    protected HwGenericEventDetector.OnScrollListener createOnScrollListener() {
        return new HwGenericEventDetector.OnScrollListener() {
            @Override
            public boolean onScrollBy(float deltaX, float deltaY, MotionEvent event) {
                boolean isVerticalScrollable = Float.compare(deltaY, 0) != 0;
                if (!isVerticalScrollable) {
                    return false;
                }
                scrollInDetector(deltaY);
                return true;
            }
        };
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // The detector gets the event before normal dispatch to children, so wheel and touchpad
        // scrolling take priority when enabled.
        if (mIsExtendScrollEnabled
            && mGenericEventDetector != null
            && mGenericEventDetector.interceptGenericMotionEvent(event)) {
            return true;
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mGenericEventDetector != null && mIsExtendScrollEnabled) {
            if (mGenericEventDetector.onGenericMotionEvent(event)) {
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        final boolean isSpringChainEnabled = getIsSpringChainEnabled();
        final int action = ev.getAction();
        // Truncated to int, as are the stored motion positions.
        final int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mLastMotionY = y;
                // A press during a running spring or fling stops it so the finger catches the
                // content.
                onTouchDown();
                touchDownVelocityTracker(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example with slop 8: down at y=100 and a move to y=109 gives 9, which starts
                // dragging; a move to 108 does not.
                final int deltaY = Math.abs(y - mLastMotionY);
                if (!mIsBeingDragged && deltaY > mTouchSlop) {
                    mIsBeingDragged = true;
                    final ViewParent ac = getParent();
                    if (ac != null) {
                        // Once dragging starts, ancestors may no longer steal the gesture.
                        ac.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Track the velocity for the spring chain
                touchMoveVelocityTracker(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                // When the helper reports true, a frame is requested so computeScroll can step the
                // spring.
                boolean hadTopSpringback = hwSpringBack();
                if (hadTopSpringback) {
                    postInvalidateOnAnimation();
                }
                touchUpVelocityTracker(ev);
                break;
            default:
                break;
        }

        // In spring chain mode the gesture is never intercepted, even after the drag has started.
        if (isSpringChainEnabled) {
            return false;
        }
        // Intercepts any detected drag while the enforceable over-scroll flag is set, which it is
        // by default.
        if (mIsBeingDragged && mIsEnforceableOverScrollEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        // Only down and up or cancel get extra handling; moves go to the superclass, which calls
        // overScrollBy with isTouchEvent true.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN :
                onTouchDown();
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                final boolean hadTopSpringback = hwSpringBack();
                if (hadTopSpringback) {
                    postInvalidateOnAnimation();
                }
                break;
            default:
                break;
        }
        // The result is discarded; the call has no side effect.
        getIsSpringChainEnabled();
        return super.onTouchEvent(ev);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (mIsPaddingAreaVisibleToUser) {
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        }

        final int count = getChildCount();
        if (count == 0) {
            return 0;
        }

        // Content height excludes padding; screenTop and screenBottom bound the visible window in
        // child coordinates.
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        final int screenTop = getScrollY() + getPaddingTop();
        final int screenBottom = screenTop + height;

        final int fadingEdge = getVerticalFadingEdgeLength();
        // The fading-edge margin is skipped when the rectangle touches the child's top or bottom.
        final int topFadingEdge = rect.top > 0 ? screenTop + fadingEdge : screenTop;
        final int bottomFadingEdge = rect.bottom < getChildAt(0).getHeight() ? screenBottom - fadingEdge : screenBottom;

        int scrollYDelta = 0;
        // Rectangle sticks out below: scroll down. Example: height 500, scrollY 0, padding top 20,
        // no fading edge gives window 20..520; rect 600..650 gives 650-520=130, then limited by
        // the distance to the child's bottom.
        if (rect.bottom > bottomFadingEdge && rect.top > topFadingEdge) {
            if (rect.height() > height) {
                scrollYDelta += (rect.top - topFadingEdge);
            } else {
                scrollYDelta += (rect.bottom - bottomFadingEdge);
            }
            final int bottom = getChildAt(0).getBottom();
            final int distanceToBottom = bottom - bottomFadingEdge;
            scrollYDelta = Math.min(scrollYDelta, distanceToBottom);

        } else if (rect.top < topFadingEdge && rect.bottom < bottomFadingEdge) {
            if (rect.height() > height) {
                scrollYDelta -= (bottomFadingEdge - rect.bottom);
            } else {
                scrollYDelta -= (topFadingEdge - rect.top);
            }
            scrollYDelta = Math.max(scrollYDelta, -getScrollY());
        }
        return scrollYDelta;
    }

    @Override
    protected boolean overScrollBy(
            int deltaX,
            int deltaY,
            int scrollX,
            int scrollY,
            int scrollRangeX,
            int scrollRangeY,
            int maxOverScrollX,
            int maxOverScrollY,
            boolean isTouchEvent) {
        final boolean isOwnScreenShow = isOneScreenShowed();
        // Scrolling goes ahead unless one-screen scrolling is off and the content fits in one
        // screen.
        if (mIsSupportOneScreenScroll || !isOwnScreenShow) {
            // The bottom test includes scrollY equal to the range, so drags at the exact bottom
            // are damped too; the top counts only below 0.
            final boolean isNeedSpringBack = isTopEdge() || isBottomEdge();
            // Only finger drags are damped; fling and spring steps pass false and move by their
            // raw delta.
            if (isNeedSpringBack && isTouchEvent) {
                // Calculate per-pixel rolling spacing, so that the smoother the closer to the edge
                deltaY = getElasticInterpolation(deltaY, scrollY);
            }
            invalidate();
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
        return false;
    }

    @Override
    public void fling(int velocityY) {
        // Ignored while the spring helper is still running. Bounds allow one content height past
        // each end: height 800 and range 1200 give -800..2000.
        if (getChildCount() > 0 && mHwSpringBackHelper.isFinished()) {
            final int height = getHeight() - getPaddingTop() - getPaddingBottom();
            final int bottom = getScrollRange();
            mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, -height * 1, height + bottom, 0, 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * get ScrollRange
     */
    protected int getScrollRange() {
        // Example: child 1500 tall, view 900 with padding 50 and 50 gives 1500-800=700; a 600-tall
        // child gives -200, raised to 0.
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child != null) {
                scrollRange = child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
            }
            if (scrollRange < 0) {
                scrollRange = 0;
            }
        }
        return scrollRange;
    }

    /**
     * getIsSpringChainEnabled
     *
     * @return boolean
     */
    public boolean getIsSpringChainEnabled() {
        return mIsSpringChainEnabled;
    }

    /**
     * hwSpringBack
     *
     * @return boolean
     */
    protected boolean hwSpringBack() {
        // Passes the current vertical position, 0 and the scroll range to the helper.
        final int scrollX = getScrollY();
        final int rangeX = 0;
        final int rangeY = getScrollRange();
        boolean hadTopSpringback = mHwSpringBackHelper.springBack(scrollX, rangeX, rangeY);
        return hadTopSpringback;
    }

    /**
     * set PaddingAreaVisibleToUser
     *
     * @param isPaddingAreaVisibleToUser isPaddingAreaVisibleToUser
     */
    public void setPaddingAreaVisibleToUser(boolean isPaddingAreaVisibleToUser) {
        // Takes effect on the next child-rectangle request; nothing is relaid out.
        mIsPaddingAreaVisibleToUser = isPaddingAreaVisibleToUser;
    }

    /**
     * Both old values are scrollY and both new values are the scroller's Y, so only vertical
     * motion happens. The delta is applied with up to one view height of over-scroll and no
     * damping.
     */
    private void computeScrollByOverScroller() {
        final int oldX = getScrollY();
        final int oldY = oldX;
        final int x = mScroller.getCurrY();
        final int y = mScroller.getCurrY();
        if (oldX != x || oldY != y) {
            final int range = getScrollRange();
            final int overscrollMode = getOverScrollMode();
            // Hand-off to the spring is allowed for OVER_SCROLL_ALWAYS, or for
            // OVER_SCROLL_IF_CONTENT_SCROLLS when the content is taller than the view.
            final boolean canOverscroll1 = overscrollMode == OVER_SCROLL_ALWAYS
                || (overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS
                && range > 0);

            overScrollBy(0, x - oldX, 0,
                oldX, 0, range, 0, getHeight(), false);
            onScrollChanged(0, getScrollY(), 0, oldY);

            if (canOverscroll1) {
                if (mHwSpringBackHelper != null) {
                    // Hands off only in the frame where the position first crosses a bound.
                    // OverScroller's current velocity is a magnitude, so it is negated for the
                    // upward case, and the fling is aborted so the spring takes over.
                    if (y < 0 && oldY >= 0) {
                        mHwSpringBackHelper.overFling(-mScroller.getCurrVelocity(),
                            -1, 0);
                        mScroller.abortAnimation();

                    } else if (y > range && oldY <= range) {
                        mHwSpringBackHelper.overFling(mScroller.getCurrVelocity(), range + 1, range);
                        mScroller.abortAnimation();
                    }
                }
            }
        }
        // awakenScrollBars invalidates when it shows the bars; otherwise a frame is requested so
        // computeScroll keeps running.
        if (!awakenScrollBars()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Moves the view to the helper's current offset, allowing over-scroll up to half the view
     * height.
     */
    private void computeSpringScroll() {
        if (mHwSpringBackHelper == null) {
            return;
        }
        final int oldX = getScrollY();
        final int oldY = oldX;
        final int x = mHwSpringBackHelper.getCurrentOffset();
        final int y = mHwSpringBackHelper.getCurrentOffset();
        if (oldX != x || oldY != y) {
            final int range = getScrollRange();
            overScrollBy(0, x - oldX, 0,
                oldY, 0, range, 0, getHeight() / 2, false);
            onScrollChanged(getScrollX(), getScrollY(), 0, oldY);
        }
        if (!awakenScrollBars()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Position is how far scrolling has gone past the edge: scrollY itself at the top, or scrollY
     * minus range at the bottom (range 700, scrollY 760 gives 60). The helper turns view height,
     * raw delta and position into a damped delta.
     */
    private int getElasticInterpolation(int deltaY, int currentDelta) {
        final boolean isBottom = isBottomEdge();
        int position = currentDelta;
        if (isBottom) {
            final int range = getScrollRange();
            position = position - range;
        }
        return mHwSpringBackHelper.getDynamicCurvedRateDelta(getHeight(), deltaY, position);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attributes are read first because initAttrs creates the detector.
        initAttrs(context, attrs, defStyleAttr);

        mHwSpringBackHelper = new HwSpringBackHelper();
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // A null set is only logged; obtainStyledAttributes then takes values from the default
        // style.
        if (attrs == null) {
            HnLogger.warning(TAG, "Attribute set is null");
        }
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R$styleable.HwScrollView, defStyleAttr, 0);
        // Mode 1 is used when the attribute is absent.
        int sensitivityMode = typedArray.getInt(
                R$styleable.HwScrollView_hwSensitivityMode, 1);
        typedArray.recycle();
        mGenericEventDetector = createGenericEventDetector();
        if (mGenericEventDetector != null) {
            mGenericEventDetector.setSensitivityMode(sensitivityMode);
            mGenericEventDetector.setOnScrollListener(this, createOnScrollListener());
        }
    }

    private void onTouchDown() {
        // Stopping a spring also bars ancestors from intercepting, so the press that caught the
        // content stays with this view.
        if (mHwSpringBackHelper != null && !mHwSpringBackHelper.isFinished()) {
            ViewParent ac = getParent();
            if (ac != null) {
                ac.requestDisallowInterceptTouchEvent(true);
            }
            mHwSpringBackHelper.abortAnimation();
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private void release() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void scrollInDetector(float vDelta) {
        // The fraction is truncated, and ScrollView.scrollTo clamps to the child's bounds, so
        // wheel scrolling never over-scrolls.
        scrollTo(getScrollX(), getScrollY() + (int) vDelta);
    }

    private boolean isOneScreenShowed() {
        boolean isOneScreenShowed = false;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // Counts content as one screen when the child is no taller than the view, padding
            // included; false without a child.
            isOneScreenShowed = child.getHeight() <= getHeight();
        }
        return isOneScreenShowed;
    }

    private boolean isTopEdge() {
        final int currentY = getScrollY();
        return currentY < 0;
    }

    private boolean isBottomEdge() {
        final int currentY = getScrollY();
        return currentY >= getScrollRange();
    }

    private void touchDownVelocityTracker(MotionEvent event) {
        if (event != null && getIsSpringChainEnabled()) {
            mActivePointerId = event.getPointerId(0);
            // A new tracker is obtained on each down while spring chain mode is on.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(event);
        }
    }

    private void touchMoveVelocityTracker(MotionEvent event) {
        if (event != null && getIsSpringChainEnabled()) {
            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
            // Moves are recorded only while the tracked pointer is still in the event.
            if (activePointerIndex != -1) {
                mVelocityTracker.addMovement(event);
            }
        }
    }

    private void touchUpVelocityTracker(MotionEvent event) {
        if (event != null && getIsSpringChainEnabled()) {
            final int activePointerIndex = event.findPointerIndex(mActivePointerId);
            if (activePointerIndex != -1) {
                mVelocityTracker.addMovement(event);
                // 1000 gives units of pixels per second, and 8000 caps the speed in either
                // direction.
                mVelocityTracker.computeCurrentVelocity(1000, 8000);
                mVelocityY = mVelocityTracker.getYVelocity(activePointerIndex);
                release();
            }
        }
    }
}
