/*
 * Sizes the video and image areas of illustration pages from the window width and the real display
 * height. Rectangle sizing uses the window width in portrait and half the screen height in
 * landscape; square sizing uses a third of the screen height. Each path reads its sizes through
 * getWindowWidth and getScreenHeight and stops without changes if either returns the INVALID_VALUE
 * sentinel. Only LayoutParams that already exist are changed, and each change is applied through
 * setLayoutParams. getPosition mirrors page indexes for right-to-left languages.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hntransgate.ui.settings.adapter.VideoPagerAdapter;

/**
 * 插图布局工具类
 */
public abstract class IllustrationUtils {
    // 无效值
    private static final int INVALID_VALUE = Integer.MIN_VALUE;

    // 日志tag
    private static final String TAG = "HwIllustrationUtils";

    /**
     * 获取位置，考虑rtl（从右到左）的情况
     *
     * @param adapter  adapter
     * @param position position
     * @return 位置
     */
    public static int getPosition(VideoPagerAdapter adapter, int position) {
        // A null adapter or a left-to-right language keeps the index; otherwise it is reversed, so
        // with 5 pages position 0 becomes 4.
        if (adapter == null || !UiUtils.isMirrorLanguage()) {
            return position;
        }
        return adapter.getCount() - position - 1;
    }

    /**
     * 设置长方形插图的Size
     *
     * @param activity 窗口
     * @param vView    视频区域的View
     * @param dView    图片区域的View
     */
    public static void adjustRectanglellustrationSize(Activity activity, View vView, View dView) {
        if (activity == null) {
            Log.w(TAG, "adjustRectanglellustrationSize, activity can not be null!");
            return;
        }
        // 获取屏幕方向
        boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // In portrait both areas take the full window width in a 3:2 shape, so a width of 1080
        // gives 1080 by 720. Landscape uses the half-height rules without text.
        if (isPortrait) {
            adjustAutoWidth(activity, vView, dView, false);
        } else {
            adjustHalfScreenHeight(activity, vView, dView, false, false);
        }
    }

    /**
     * 设置正方形插图的Size
     *
     * @param activity   activity
     * @param vView      vView
     * @param dView      dView
     * @param isHaveTxet isHaveTxet
     */
    public static void adjustSquareIllustrationSize(Activity activity, View vView, View dView, boolean isHaveTxet) {
        if (activity == null) {
            Log.w(TAG, "adjustSquareIllustrationSize, activity can not be null!");
            return;
        }
        // Always sizes in text mode, which makes the image a square.
        adjustThirdScreenHeight(activity, vView, dView, true);
    }

    private static void adjustThirdScreenHeight(Activity activity, View videoView, View imageView, boolean haveText) {
        int windowWidth = getWindowWidth(activity);
        int mContentHeight = getScreenHeight(activity);

        if (windowWidth == INVALID_VALUE || mContentHeight == INVALID_VALUE) {
            Log.w(TAG, "adjustHalfScreenHeight, invalid size!");
            return;
        }

        // A third of the real display height, so a height of 2400 gives 800.
        int videoHeight = mContentHeight / 3;
        // 设置视频区域的大小
        if (videoView != null) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoView.setLayoutParams(layoutParams);
            }
        }
        // 设置图片区域大小
        if (imageView == null) {
            Log.w(TAG, "adjustThirdScreenHeight, imageView is null!");
            return;
        }

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        if (lp != null) {
            if (haveText) {
                // The square side is the smaller of the window width and videoHeight, so a width
                // of 1080 and a videoHeight of 800 give 800 by 800.
                lp.height = lp.width = Math.min(windowWidth, videoHeight);
            } else {
                // 为了保证插图在超宽屏下的显示效果，当插图宽度超过1.5倍屏幕高度时，插图的尺寸会基于屏幕高度进行设置（系数为3:2）
                int scaledWidth = videoHeight * 3 / 2;
                // With videoHeight 800, scaledWidth is 1200. A 2000-wide window then gives an
                // image of 1200 by 800, and a 1080-wide window gives 1080 by 720.
                boolean isNeedAdjustWidth = windowWidth > scaledWidth;
                // 设置高度
                lp.height = isNeedAdjustWidth ? videoHeight : windowWidth * 2 / 3;
                // 设置宽度
                lp.width = isNeedAdjustWidth ? scaledWidth : windowWidth;
            }
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Needs no screen height, and gives both views the same size.
     */
    private static void adjustAutoWidth(Activity activity, View vView, View dView, boolean haveText) {
        int windowWidth = getWindowWidth(activity);
        if (windowWidth == INVALID_VALUE) {
            Log.w(TAG, "adjustAutoWidth, invalid size!");
            return;
        }
        if (vView != null) {
            ViewGroup.LayoutParams lp = vView.getLayoutParams();
            if (lp != null) {
                lp.width = windowWidth;
                // Text mode makes a square the width of the window; otherwise the height is two
                // thirds of the width.
                lp.height = haveText ? windowWidth : windowWidth * 2 / 3;
                vView.setLayoutParams(lp);
            }
        }

        if (dView != null) {
            // 设置图片区域大小
            ViewGroup.LayoutParams lp = dView.getLayoutParams();
            if (lp != null) {
                lp.width = windowWidth;
                lp.height = haveText ? windowWidth : windowWidth * 2 / 3;
                dView.setLayoutParams(lp);
            }
        } else {
            Log.w(TAG, "adjustAutoWidth, imageView is null!");
        }
    }

    /**
     * 按半屏高度设置插图的Size
     *
     * @param activity  activity
     * @param vView     视频区域的View
     * @param dView     图片区域的View
     * @param haveText  haveText
     * @param autoWidth autoWidth
     */
    public static void adjustHalfScreenHeight(Activity activity, View vView, View dView, boolean haveText,
            boolean autoWidth) {
        if (activity == null) {
            return;
        }
        int windowWidth = getWindowWidth(activity);
        int mContentHeight = getScreenHeight(activity);
        if (windowWidth == INVALID_VALUE || mContentHeight == INVALID_VALUE) {
            Log.w(TAG, "adjustHalfScreenHeight, invalid size!");
            return;
        }
        // Half the real display height, so a landscape height of 1080 gives 540.
        int videoHeight = mContentHeight / 2;
        // 设置视频区域的大小
        if (vView != null) {
            ViewGroup.LayoutParams lp = vView.getLayoutParams();
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = videoHeight;
                vView.setLayoutParams(lp);
            }
        }

        // 设置图片区域大小
        if (dView == null) {
            Log.w(TAG, "adjustHalfScreenHeight, imageView is null!");
            return;
        }

        ViewGroup.LayoutParams lp = dView.getLayoutParams();
        if (lp == null) {
            return;
        }

        // autoWidth skips the aspect rules: the image spans the window width at videoHeight.
        if (autoWidth) {
            lp.width = windowWidth;
            lp.height = videoHeight;
            dView.setLayoutParams(lp);
            return;
        }

        if (haveText) {
            // The same square rule as the third-height path: the smaller of width and videoHeight.
            lp.width = lp.height = windowWidth < videoHeight ? windowWidth : videoHeight;
        } else {
            // 为了保证插图在超宽屏下的显示效果，当插图宽度超过1.5倍屏幕高度时，插图的尺寸会基于屏幕高度进行设置（系数为3:2）
            int scaledWidth = videoHeight * 3 / 2;
            // With videoHeight 540, scaledWidth is 810. A 2400-wide window then gives an image of
            // 810 by 540, and a 600-wide window gives 600 by 400.
            boolean isNeedAdjustWidth = windowWidth > scaledWidth;
            // 设置高度
            lp.height = isNeedAdjustWidth ? videoHeight : windowWidth * 2 / 3;
            // 设置宽度
            lp.width = isNeedAdjustWidth ? scaledWidth : windowWidth;
        }
        dView.setLayoutParams(lp);
    }

    /**
     * getWindowWidth
     *
     * @param activity activity
     * @return 返回屏幕窗口的宽度width
     */
    public static int getWindowWidth(Activity activity) {
        if (activity == null) {
            Log.w(TAG, "getWindowWidth, activity can not be null!");
            return INVALID_VALUE;
        }

        int windowWidth = activity.getWindow().getAttributes().width;
        // The window attribute width is negative for MATCH_PARENT and WRAP_CONTENT, so only an
        // explicit positive pixel width is used directly. Otherwise the display metrics width is
        // used.
        if (windowWidth <= 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            if (metrics == null) {
                Log.w(TAG, "getDisplayMetrics failed!");
                return INVALID_VALUE;
            }
            windowWidth = metrics.widthPixels;
        }

        Log.d(TAG, "windowWidth : " + windowWidth);
        return windowWidth;
    }

    /**
     * getScreenHeight
     *
     * @param context context
     * @return 返回窗口的高度
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            Log.w(TAG, "getScreenHeight, activity can not be null!");
            return INVALID_VALUE;
        }
        // Real metrics include the system bar areas, so this height can be larger than the space
        // the window actually gets.
        DisplayMetrics metrics = getDisplayRealMetrics(context);
        if (metrics == null) {
            Log.w(TAG, "getDisplayMetrics failed!");
            return INVALID_VALUE;
        }
        int mContentHeight = metrics.heightPixels;
        Log.d(TAG, "heightPixels : " + mContentHeight);
        return mContentHeight;
    }

    /**
     * 获取默认显示屏的真实尺寸
     *
     * @param context context
     * @return DisplayMetrics metrics
     */
    public static DisplayMetrics getDisplayRealMetrics(Context context) {
        if (context == null) {
            Log.e(TAG, "getDisplayRealMetrics context is null.");
            return null;
        }

        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        DisplayMetrics metrics = new DisplayMetrics();
        // If the default display is missing, the unfilled metrics object is returned rather than
        // null.
        if (display != null) {
            display.getRealMetrics(metrics);
        }
        return metrics;
    }
}
