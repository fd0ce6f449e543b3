/*
 * Keeps a view's content clear of the display cutout and navigation bar by re-padding it whenever
 * window insets are applied. The view's padding is captured once at construction, and every later
 * padding is computed from that base, so repeated inset passes do not add up. The side that gets
 * extra padding depends on whether the cutout is shown, the rotation and the navigation mode, and
 * on foldables also on whether the screen is expanded. The insets are returned unchanged to the
 * caller.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;

/**
 * 定制的WindowInsetsListener
 */
public class CustomOnApplyWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    /**
     * Read once when the class loads; when it is false, isExpandState never queries the display
     * mode.
     */
    private static final boolean IS_FOLDABLE_PHONE = HwFoldScreenManagerEx.isFoldable();
    private int mLeftPadding;
    private int mRightPadding;
    private int mTopPadding;
    private int mBottomPadding;
    private View mView;
    private boolean mIsNeedFixLeft = true;
    private boolean mIsNeedFixRight = true;
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context context
     * @param view    需要调整内边距的View
     */
    public CustomOnApplyWindowInsetsListener(Context context, View view) {
        this.mContext = context;
        init(view, true, true);
    }

    /**
     * The constructor always passes true for both fix flags, so left and right cutout handling are
     * both on.
     */
    private void init(View rootView, boolean isNeedFixLeft, boolean isNeedFixRight) {
        this.mView = rootView;
        this.mLeftPadding = rootView.getPaddingLeft();
        this.mTopPadding = mView.getPaddingTop();
        this.mRightPadding = mView.getPaddingRight();
        this.mBottomPadding = mView.getPaddingBottom();
        mIsNeedFixLeft = isNeedFixLeft;
        mIsNeedFixRight = isNeedFixRight;
    }

    /**
     * Returns true only when the fold manager reports display mode 1, which the code treats as the
     * expanded state. Non-foldable devices and a failed query leave the mode at 0 and give false.
     */
    private static boolean isExpandState() {
        boolean flag = false;
        int displayMode = 0;
        if (IS_FOLDABLE_PHONE) {
            try {
                displayMode = HwFoldScreenManagerEx.getDisplayMode();
            } catch (RuntimeException e) {
                Log.e("CustomOnApplyWindowInsetsListener", "fail to getDisplayMode");
            }
        }
        // 展开态
        if (displayMode == 1) {
            flag = true;
        }
        return flag;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (insets == null) {
            return null;
        }
        // 获取刘海屏尺寸
        Rect rect = NotchUtils.getDisplaySideRect(insets);
        DisplayCutout displayCutout = insets.getDisplayCutout();
        // 刘海屏隐藏时按普通横屏处理，刘海屏显示后有特殊适配方案
        if (displayCutout == null || !NotchUtils.getDisplayNotchStatus(mContext)) {
            // Cutout absent or hidden: the side rect from NotchUtils is added to the original
            // padding. For example, base left 16 and rect.left 80 give 96 on every pass, not 176
            // on the second.
            mView.setPadding(mLeftPadding + rect.left, mTopPadding, mRightPadding + rect.right, mBottomPadding);
        } else {
            boolean hasBottomView = false;
            int paddingRight = 0;
            // Extra right padding equal to the navigation height applies only when the target view
            // is an HnBlurBasePattern and three-button navigation is used. It also needs mContext
            // to be an Activity for the cast.
            if (v instanceof HnBlurBasePattern && NotchUtils.isThreeButtonNavigation(mContext)) {
                hasBottomView = true;
            }
            if (hasBottomView) {
                paddingRight = UiUtils.getNavigationHeight((Activity) mContext);
            }

            int rotation = NotchUtils.getDisplayRotate(mContext);
            boolean navigationBarExist = NotchUtils.isNavigationBarExist(mContext);
            boolean gestureTipsExist = NotchUtils.isGestureTipsExist(mContext);
            // 屏幕左边为刘海屏一侧
            if (rotation == Surface.ROTATION_90 && mIsNeedFixLeft) {
                // The right side also reserves paddingRight for the navigation buttons.
                mView.setPadding(mLeftPadding + displayCutout.getSafeInsetLeft(), mTopPadding,
                        mRightPadding + paddingRight, mBottomPadding);
                return insets;
            }
            // 屏幕右边为刘海屏一侧
            if (rotation == Surface.ROTATION_270 && (!navigationBarExist || gestureTipsExist) && mIsNeedFixRight) {
                // Taken only when there is no navigation bar or gesture tips are shown; otherwise
                // the later 270-degree checks decide.
                mView.setPadding(mLeftPadding, mTopPadding, mRightPadding + displayCutout.getSafeInsetRight(),
                        mBottomPadding);
                return insets;
            }
            // 竖屏时按普通方式处理
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                mView.setPadding(mLeftPadding + rect.left, mTopPadding, mRightPadding + rect.right, mBottomPadding);
                return insets;
            }

            // Reached only when a navigation bar exists without gesture tips. On an expanded
            // foldable only the cutout inset is added, not the navigation height.
            if (rotation == Surface.ROTATION_270 && isExpandState() && navigationBarExist && mIsNeedFixRight) {
                mView.setPadding(mLeftPadding, mTopPadding, mRightPadding + displayCutout.getSafeInsetRight(),
                        mBottomPadding);
                return insets;
            }
            if (rotation == Surface.ROTATION_270 && hasBottomView) {
                // Adds both the cutout inset and the navigation height. For example, an inset of
                // 80 plus a navigation height of 126 on a base of 0 gives a right padding of 206.
                mView.setPadding(mLeftPadding, mTopPadding, mRightPadding + displayCutout.getSafeInsetRight()
                        + paddingRight, mBottomPadding);
                return insets;
            }

            // Any case not handled above, such as rotation 90 with left fixing off, restores the
            // original padding so that earlier cutout padding is removed.
            Log.i("CustomOnApplyWindowInsetsListener", "padding" + mLeftPadding);
            mView.setPadding(mLeftPadding, mTopPadding, mRightPadding, mBottomPadding);
            return insets;
        }
        return insets;
    }

}
