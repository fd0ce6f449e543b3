/*
 * Decides whether the bottom container under a blur layout counts as empty, so that the navigation
 * area can be drawn transparent. calculateChildState scans the container's children and passes the
 * result to updateGesNavAndViewState. That method combines the result with two checks: gesture
 * navigation with the indicator shown, and the taskbar not pinned. It stores the outcome in
 * mIsEmptyView and records whether it flipped. Callers then read isSatisfyTransparentNav and
 * consume the flip through getAndSetViewStateChanged. The static helpers read a framework integer
 * resource and Settings.Secure values.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class YoYoBysideHelper {
    private static final String TAG = "YoYoBysideHelper";

    private Context mContext;

    private boolean mIsBottomBlurEnabled = true;

    /**
     * Effective emptiness: true only when the container is empty and gesture navigation with the
     * indicator is on and the taskbar is not pinned.
     */
    private boolean mIsEmptyView = false;

    /**
     * Set on each recalculation and cleared or overwritten by getAndSetViewStateChanged.
     */
    private boolean mViewStateHasChanged = false;

    private boolean mUseTransparentNav;

    public YoYoBysideHelper(Context context, boolean useTransparentNav) {
        mContext = context;
        mUseTransparentNav = useTransparentNav;
    }

    /**
     * get Nav Mode
     *
     * @param context context
     * @return 导航栏交互模式，取不到时返回-1
     */
    public static int getNavMode(Context context) {
        // Both the null context and a missing resource id map to -1, which matches neither mode 1
        // nor mode 2 in the checks below.
        if (context == null) {
            return -1;
        }
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("config_hnNavBarInteractionMode", "integer",
                "android");
        if (0 == resourceId) {
            return -1;
        }
        return resources.getInteger(resourceId);
    }

    /**
     * 指示条开启或者关闭，全面屏手势开启
     *
     * @param context context
     * @return 当前为全面屏手势并且指示条关闭，则返回true
     */
    public static boolean isGestureNavAndIndicatorDisable(Context context) {
        // Example: with secure_gesture_navigation=1 and display_indicator=0 this returns true
        // without reading the nav mode. Otherwise it is true only when the resource mode equals 1.
        if (isGestureNavigation(context) && !isIndicatorEnabled(context)) {
            return true;
        }
        return getNavMode(context) == 1;
    }

    /**
     * 指示条开启，全面屏手势开启
     *
     * @param context context
     * @return boolean
     */
    public static boolean isGestureNavAndIndicatorEnabled(Context context) {
        if (isGestureNavigation(context) && isIndicatorEnabled(context)) {
            return true;
        }
        // Falls back to the resource mode 2 when the secure settings do not show gesture
        // navigation with the indicator.
        return getNavMode(context) == 2;
    }

    private static boolean isGestureNavigation(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                "secure_gesture_navigation", 0) == 1;
    }

    private static boolean isIndicatorEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "display_indicator", 0) == 1;
    }

    /**
     * 任务栏是否处于固定状态
     *
     * @return boolean
     */
    private boolean isTaskbarEffectivePinned(Context context) {
        int state = Settings.Secure.getInt(
                context.getContentResolver(),
                "taskbar_effective_status",
                0);
        HnLogger.debug(TAG, "isTaskbarEffectivePinned : " + state);
        // Only the stored value 2 counts as pinned; the default of 0 for an absent setting means
        // not pinned.
        return state == 2;
    }

    /**
     * 刷新下方bar视图状态api
     *
     * @param isEmptyView 底部容器是否为空布局
     * @param childCount  底部容器child的数量
     */
    private void updateGesNavAndViewState(boolean isEmptyView, int childCount) {
        boolean isGesEnable = isGestureNavAndIndicatorEnabled(mContext);
        boolean isNotShowDock = isTaskbarEffectivePinned(mContext);
        // Must run before the next line overwrites mIsEmptyView, so it compares the old effective
        // value with the new one. Example: old false, now empty with gestures on and no pinned
        // taskbar, gives changed true.
        mViewStateHasChanged = mIsEmptyView != (isEmptyView && isGesEnable && !isNotShowDock);
        mIsEmptyView = isEmptyView && isGesEnable && !isNotShowDock;
        HnLogger.debug(TAG, "updateGesNavAndViewState: isEmptyView is "
                + isEmptyView + ", isGesEnable " + isGesEnable + ", childCount " + childCount
                + ", changed " + mViewStateHasChanged + " isNotShowDock : " + !isNotShowDock);
    }

    /**
     * 刷新底部区域，判断底部是否是空视图
     *
     * @param container 底部区域容器
     */
    public void calculateChildState(HnBlurBottomContainer container) {
        if (container == null) {
            return;
        }
        int childCount = container.getChildCount();
        // No children is treated as empty without scanning.
        if (childCount == 0) {
            updateGesNavAndViewState(true, childCount);
            return;
        }
        boolean isEmptyView = true;
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child == null) {
                continue;
            }
            int visibility = child.getVisibility();
            int measureHeight = child.getMeasuredHeight();
            // A child counts as content only if it is not GONE and has a nonzero measured height.
            // An INVISIBLE child with height still counts, while a child measured at 0 is treated
            // as empty.
            if (visibility != View.GONE && measureHeight != 0) {
                HnLogger.info(TAG, "calculateChildState, visibility "
                    + visibility + ", measureHeight " + measureHeight);
                isEmptyView = false;
                break;
            }
        }
        updateGesNavAndViewState(isEmptyView, childCount);
    }

    /**
     * mViewStateHasChanged
     *
     * @return boolean
     */
    boolean getAndSetViewStateChanged(boolean isChanged) {
        // Returns the previous flag and replaces it with isChanged. Passing false consumes the
        // change, so a second call returns false until a recalculation flips the state again.
        boolean changeState = mViewStateHasChanged;
        mViewStateHasChanged = isChanged;
        if (changeState) {
            HnLogger.info(TAG, "mViewStateHasChanged is " + isChanged + ", return true");
            return true;
        }
        return false;
    }

    /**
     * 是否满足透明导航条件
     *
     * @return boolean
     */
    public boolean isSatisfyTransparentNav() {
        HnLogger.debug(TAG, "isSatisfyTransparentNav: mUseTransparentNav " + mUseTransparentNav
                + ", mIsEmptyView " + mIsEmptyView);
        // Transparency needs both the constructor option and the effective emptiness from the last
        // calculateChildState.
        return mUseTransparentNav && mIsEmptyView;
    }

    /**
     * 记录用户设置的底部模糊开关
     *
     * @param isBottomBlurEnabled 底部模糊开关
     */
    public void setBottomBlurEnabledByUser(boolean isBottomBlurEnabled) {
        mIsBottomBlurEnabled = isBottomBlurEnabled;
    }
}
