/*
 * Static helpers shared by the blur pattern. The bind methods connect one or two scrollable views
 * to the pattern's blur controllers: each view's scroll-change listener forwards its offsets to
 * its controller, and views implementing HnBlurContentInterface also forward over-scroll progress
 * with zero offsets. Other helpers read system bar dimensions and the display rotation, record a
 * view's first-seen padding in view tags so it can be restored later, and scroll a view by a pixel
 * delta, scrolling again when the first scroll falls short. The reflective handle to
 * View.computeVerticalScrollRange is resolved once in a static initializer and reused.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurContentInterface;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnOnOverScrollListener;
import com.hihonor.uikit.hnlogger.widget.HnLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * helper class
 */
public abstract class HnPatternHelper {
    private static final String TAG = "HnPatternHelper";
    /**
     * Tag keys under which saveViewOriginPadding stores each side's padding and getOriginPadding
     * reads it back.
     */
    public static final int PADDING_LEFT = R.id.view_origin_paddingleft;
    public static final int PADDING_TOP = R.id.view_origin_paddingtop;
    public static final int PADDING_RIGHT = R.id.view_origin_paddingright;
    public static final int PADDING_BOTTOM = R.id.view_origin_paddingbottom;
    /**
     * Resolved once at class load; it is null when the lookup fails, which makes
     * getVerticalScrollRange return -1.
     */
    private static Method sMethodRange;
    static {
        try {
            // getDeclaredMethod on View finds the protected method declared there, and invoking it
            // on a subclass instance still dispatches to that subclass's override.
            sMethodRange = View.class.getDeclaredMethod("computeVerticalScrollRange");
        } catch (NoSuchMethodException e) {
            sMethodRange = null;
            HnLogger.warning(TAG, "NoSuchMethodException computeVerticalScrollRange");
        }
    }

    /**
     * getVerticalScrollRange.
     *
     * @param scrollableView scrollableView
     * @return range
     */
    protected static int getVerticalScrollRange(View scrollableView) {
        // The value -1 is returned for a null view, an unavailable method, a failed call or a
        // non-Integer result, so callers cannot tell these cases apart.
        if (scrollableView == null) {
            return -1;
        }
        if (sMethodRange == null) {
            return -1;
        }
        try {
            // Needed because the method is protected and this class is outside View's package;
            // without it, invoke throws IllegalAccessException.
            sMethodRange.setAccessible(true);
            Object result = sMethodRange.invoke(scrollableView);
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (IllegalAccessException e) {
            HnLogger.warning(TAG, "IllegalAccessException computeVerticalScrollRange");
        } catch (InvocationTargetException e) {
            HnLogger.warning(TAG, "InvocationTargetException computeVerticalScrollRange");
        }
        return -1;
    }

    /**
     * bindScrollView
     *
     * @param scrollableView scrollViewView
     * @param pattern pattern
     */
    public static boolean bindScrollView(ScrollView scrollableView, HnBlurBasePattern pattern) {
        // Returns false without binding for a null view or pattern, or when the view is already
        // the pattern's scrollable view, so binding the same instance again changes nothing.
        if (!checkRelatedView(scrollableView, pattern)) {
            return false;
        }
        bindScrollableView(scrollableView, pattern);
        return true;
    }

    /**
     * bindRecyclerView
     *
     * @param scrollableView recyclerView
     * @param pattern pattern
     */
    public static boolean bindRecyclerView(View scrollableView, HnBlurBasePattern pattern) {
        // The type check comes first because the parameter is declared as View; anything other
        // than a RecyclerView is rejected with an error log.
        if (!(scrollableView instanceof RecyclerView)) {
            HnLogger.error(TAG, "The view is not RecyclerView, view = " + scrollableView);
            return false;
        }
        if (!checkRelatedView(scrollableView, pattern)) {
            return false;
        }
        bindScrollableView(scrollableView, pattern);
        return true;
    }

    /**
     * bindListView
     *
     * @param listView listView
     * @param pattern pattern
     */
    public static boolean bindListView(AbsListView listView, HnBlurBasePattern pattern) {
        if (!checkRelatedView(listView, pattern)) {
            return false;
        }
        bindScrollableView(listView, pattern);
        return true;
    }

    /**
     * Marks the primary controller as single-scrollable before registering the view with the
     * pattern. A WebView gets no scroll-change listener here; for any other view, an existing
     * listener is replaced, because a view holds only one. Over-scroll callbacks pass zero offsets
     * along with the view itself, so the controller is notified without new scroll values; the
     * start callback does nothing.
     */
    private static void bindScrollableView(View scrollableView, HnBlurBasePattern pattern) {
        final HnBlurController blurController = pattern.getBlurController();
        blurController.setSingleScrollable(true);
        pattern.setScrollableView(scrollableView);
        if (!(scrollableView instanceof WebView)) {
            scrollableView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) ->
                    blurController.onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY));
        }
        if (scrollableView instanceof HnBlurContentInterface) {
            HnBlurContentInterface blurableView = (HnBlurContentInterface) scrollableView;
            blurableView.setViewOverScrollListenerForScrollBar(new HnOnOverScrollListener() {
                @Override
                public void onOverScrollStart() {
                }

                @Override
                public void onOverScrolled(float overScrollDistance) {
                    blurController.onScrollChanged(scrollableView, 0, 0, 0, 0);
                }

                @Override
                public void onOverScrollEnd() {
                    blurController.onScrollChanged(scrollableView, 0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * bindScrollableViews
     *
     * @param firstScrollableView firstScrollableView
     * @param secondScrollableView secondScrollableView
     * @param pattern pattern
     */
    public static void bindScrollableViews(View firstScrollableView,
        View secondScrollableView, HnBlurBasePattern pattern) {
        // Unlike the single-view binders, this method makes no null or already-bound check, and
        // the pattern must supply a second controller because it is dereferenced. Both controllers
        // leave single-scrollable mode, and each view reports only to its own controller: the
        // first view to the primary, the second to the secondary.
        final HnBlurController primaryController = pattern.getBlurController();
        final HnBlurController secondaryController = pattern.getSecondBlurController();
        primaryController.setSingleScrollable(false);
        secondaryController.setSingleScrollable(false);
        pattern.setScrollableViews(firstScrollableView, secondScrollableView);
        firstScrollableView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) ->
                primaryController.onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY));
        secondScrollableView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) ->
                secondaryController.onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY));
        if (firstScrollableView instanceof HnBlurContentInterface) {
            HnBlurContentInterface blurableView = (HnBlurContentInterface) firstScrollableView;
            blurableView.setViewOverScrollListenerForScrollBar(new HnOnOverScrollListener() {
                @Override
                public void onOverScrollStart() {
                }

                @Override
                public void onOverScrolled(float overScrollDistance) {
                    primaryController.onScrollChanged(firstScrollableView, 0, 0, 0, 0);
                }

                @Override
                public void onOverScrollEnd() {
                    primaryController.onScrollChanged(firstScrollableView, 0, 0, 0, 0);
                }
            });
        }
        if (secondScrollableView instanceof HnBlurContentInterface) {
            HnBlurContentInterface blurableView = (HnBlurContentInterface) secondScrollableView;
            blurableView.setViewOverScrollListenerForScrollBar(new HnOnOverScrollListener() {
                @Override
                public void onOverScrollStart() {
                }

                @Override
                public void onOverScrolled(float overScrollDistance) {
                    secondaryController.onScrollChanged(secondScrollableView, 0, 0, 0, 0);
                }

                @Override
                public void onOverScrollEnd() {
                    secondaryController.onScrollChanged(secondScrollableView, 0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * checkRelatedView
     *
     * @param scrollableView scrollableView
     * @param pattern pattern
     */
    private static boolean checkRelatedView(View scrollableView, HnBlurBasePattern pattern) {
        // The check compares by identity: a different view replaces the current binding, while the
        // same instance is refused.
        if (scrollableView == null || pattern == null) {
            return false;
        }
        if (pattern.getScrollableView() == scrollableView) {
            return false;
        }
        return true;
    }

    /**
     * getStatusBarHeight
     *
     * @param context context
     * @return Statusbar Height
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform dimension does not exist, so the height falls
        // back to 0.
        int resourceId =
                context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * getNavigationBarHeight
     *
     * @param context context
     * @return NavigationBar Height
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationHeight = 0;
        // Same lookup as for the status bar: the result is 0 when the dimension is missing.
        int resourceId = context.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return navigationHeight;
    }

    /**
     * getScreenRotate
     *
     * @param context context
     * @return ScreenRotate
     */
    public static int getScreenRotate(Context context) {
        // Returns a Surface rotation constant; a null context or window service yields 0, which
        // cannot be told apart from the unrotated value.
        if (context != null) {
            WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (window != null) {
                return window.getDefaultDisplay().getRotation();
            }
        }
        return 0;
    }

    /**
     * set origin view padding
     *
     * @param view view
     */
    public static void saveViewOriginPadding(View view) {
        // Each side is written only when its tag is absent, so the first call's values persist and
        // later calls never overwrite them, even if the padding has changed since; the tags hold
        // boxed Integers.
        if (view == null) {
            HnLogger.error(TAG, "saveViewOriginPadding: view is null");
            return;
        }
        Object leftPadding = view.getTag(PADDING_LEFT);
        if (leftPadding == null) {
            view.setTag(PADDING_LEFT, view.getPaddingLeft());
            HnLogger.info(TAG,
                "saveViewOriginPadding: left" + view.getPaddingLeft() + ", view=" + view);
        }
        Object topPadding = view.getTag(PADDING_TOP);
        if (topPadding == null) {
            view.setTag(PADDING_TOP, view.getPaddingTop());
            HnLogger.info(TAG,
                "saveViewOriginPadding: top" + view.getPaddingTop() + ", view=" + view);
        }
        Object rightPadding = view.getTag(PADDING_RIGHT);
        if (rightPadding == null) {
            view.setTag(PADDING_RIGHT, view.getPaddingRight());
            HnLogger.info(TAG,
                "saveViewOriginPadding: right" + view.getPaddingRight() + ", view=" + view);
        }
        Object bottomPadding = view.getTag(PADDING_BOTTOM);
        if (bottomPadding == null) {
            view.setTag(PADDING_BOTTOM, view.getPaddingBottom());
            HnLogger.info(TAG,
                "saveViewOriginPadding: bottom" + view.getPaddingBottom() + ", view=" + view);
        }
    }

    /**
     * get origin view padding
     *
     * @param view view
     * @param tagId tagId
     */
    public static int getOriginPadding(View view, int tagId) {
        // Yields 0 when nothing was saved under tagId or the tag holds a non-Integer; the view
        // must be non-null.
        Object padding = view.getTag(tagId);
        return (padding instanceof Integer) ? (int) padding : 0;
    }

    /**
     * checkPaddingChange
     *
     * @param view view
     * @param left paddingLeft
     * @param top paddingTop
     * @param right paddingRight
     * @param bottom paddingBottom
     */
    public static boolean checkPaddingChanged(View view, int left, int top, int right, int bottom) {
        // True when any side differs from the given value; the sides are checked left, top, right,
        // bottom, and the first mismatch ends the check.
        if (view.getPaddingLeft() != left) {
            return true;
        } else if (view.getPaddingTop() != top) {
            return true;
        } else if (view.getPaddingRight() != right) {
            return true;
        } else if (view.getPaddingBottom() != bottom) {
            return true;
        }
        return false;
    }

    /**
     * print debug log
     *
     * @param tag tag
     * @param log log
     */
    public static void printDebugLog(String tag, String log) {
        HnLogger.debug(tag, log);
    }

    /**
     * adjust the scroll view position
     *
     * @param scrollView scrollView
     * @param delta delta
     */
    public static void adjustScrollableViewPosition(View scrollView, int delta) {
        // The edge to track is captured before scrolling: the top of the first child for a
        // non-negative delta, the bottom of the last child for a negative one. A complete scroll
        // is expected to move that edge by exactly delta; for example, delta 100 with the top
        // going from 0 to 60 gives target 0 - 60 + 100 = 40, which is then scrolled.
        View currentView = getCurrentView(scrollView, delta);
        int lastPos = getCurrentPosition(currentView, delta);
        scrollScrollableView(scrollView, delta);
        int newPos = getCurrentPosition(currentView, delta);
        HnLogger.info(TAG, "lastPos = " + lastPos + " newPos = " + newPos + " delta = " + delta);
        // When there is no child to track (the view is not a ViewGroup, or it is empty), no
        // correction follows the first scroll.
        if (newPos == Integer.MIN_VALUE) {
            return;
        }
        if (newPos - lastPos != delta) {
            final int target = lastPos - newPos + delta;
            // Shortfalls are corrected only for a non-negative delta; a negative delta keeps the
            // single scroll.
            if (delta < 0) {
                return;
            }
            // HnBlurContentInterface views are corrected at once; other views get the correction
            // posted to the view's message queue, so it runs after the current work finishes.
            if (scrollView instanceof HnBlurContentInterface) {
                scrollScrollableView(scrollView, target);
            } else {
                scrollView.post(() -> scrollScrollableView(scrollView, target));
            }
        }
    }

    /**
     * get the scrollable view position
     *
     * @param view view
     * @param delta delta
     */
    private static int getCurrentPosition(View view, int delta) {
        // Integer.MIN_VALUE tells the caller there is no view; a zero delta reads the top edge, as
        // a positive delta does.
        if (view == null) {
            return Integer.MIN_VALUE;
        }
        if (delta < 0) {
            return view.getBottom();
        } else {
            return view.getTop();
        }
    }

    /**
     * get the scrollable view
     *
     * @param scrollView scrollView
     * @param delta delta
     */
    private static View getCurrentView(View scrollView, int delta) {
        if (!(scrollView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup scrollViewGroup = (ViewGroup) scrollView;
        int count = scrollViewGroup.getChildCount();
        if (count <= 0) {
            return null;
        }
        // A negative delta tracks the last child; any other delta tracks the first child.
        if (delta < 0) {
            return scrollViewGroup.getChildAt(count - 1);
        } else {
            return scrollViewGroup.getChildAt(0);
        }
    }

    /**
     * scroll Scrollable View
     *
     * @param scrollView scrollView
     * @param delta delta
     */
    public static void scrollScrollableView(View scrollView, int delta) {
        // Both branches negate delta before scrolling; views of any other type, including a plain
        // ScrollView, are not moved.
        if (scrollView instanceof HnBlurContentInterface) {
            HnBlurContentInterface blurableView = (HnBlurContentInterface) scrollView;
            blurableView.scrollViewBy(0, -delta);
        } else if (scrollView instanceof AbsListView) {
            ((AbsListView) scrollView).scrollListBy(-delta);
        }
    }
}
