package com.hihonor.uikit.hnblurswitch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * Turns the background blur of one view on and off. The blur itself is drawn by the system
 * (com.hihonor.android.view.ViewEx); on top of it the view gets its mask colour at the mask alpha,
 * and children that implement HnContrastEnhanceInterface are told to enhance their contrast.
 */
public class HnBlurSwitch {
    private static final String VIEW_EX = "com.hihonor.android.view.ViewEx";

    private static final float DEFAULT_MASK_ALPHA = 0.8f;

    private final Context mContext;

    private final View mView;

    private final int mBlurType;

    private int mMaskColor = Color.WHITE;

    private float mMaskColorAlpha = DEFAULT_MASK_ALPHA;

    private boolean mIsChildColorEnhanced;

    private boolean mIsViewBlurEnabled;

    /**
     * @param context context
     * @param view the view whose background is blurred
     * @param blurType blur material (grade) of the system blur
     */
    public HnBlurSwitch(Context context, View view, int blurType) {
        mContext = context;
        mView = view;
        mBlurType = blurType;
    }

    /**
     * Whether the device draws cross-window blur.
     *
     * @param context context
     * @return true when blur is supported and turned on
     */
    public static boolean isDeviceBlurAbilityOn(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        return windowManager != null && windowManager.isCrossWindowBlurEnabled();
    }

    /**
     * Whether a theme package restyles this app; blur is then left to the theme.
     *
     * @param resources resources of the app
     * @param packageName the app's package
     * @return true when the app's resources come from a theme overlay
     */
    public static boolean isPackageInTheme(Resources resources, String packageName) {
        if (resources == null || packageName == null) {
            return false;
        }
        Object result = HwReflectUtil.callMethod(null, "isPackageInTheme",
                new Class<?>[]{Resources.class, String.class}, new Object[]{resources, packageName},
                "com.hihonor.android.content.res.ResourcesEx");
        return result instanceof Boolean && (Boolean) result;
    }

    public void setCustomizeBlurMaskColor(int maskColor) {
        mMaskColor = maskColor;
        updateMask();
    }

    public void setBlurMaskColorAlpha(float alpha) {
        mMaskColorAlpha = Math.max(0f, Math.min(1f, alpha));
        updateMask();
    }

    public void setIsChildColorEnhanced(boolean isChildColorEnhanced) {
        mIsChildColorEnhanced = isChildColorEnhanced;
    }

    /**
     * Turns the blur on or off. On: the system blur starts, the background becomes the mask colour
     * and contrast-enhancing children enhance. Off: blur and enhancement stop; the owner restores
     * the background it keeps.
     *
     * @param isEnable true to blur
     */
    public void setViewBlurEnable(boolean isEnable) {
        mIsViewBlurEnabled = isEnable;
        if (mView == null) {
            return;
        }
        HwReflectUtil.callMethod(null, "setBlurEnabled", new Class<?>[]{View.class, boolean.class},
                new Object[]{mView, isEnable}, VIEW_EX);
        if (isEnable) {
            HwReflectUtil.callMethod(null, "setBlurType", new Class<?>[]{View.class, int.class},
                    new Object[]{mView, mBlurType}, VIEW_EX);
            updateMask();
        }
        enhanceChildren(mView, isEnable && mIsChildColorEnhanced);
    }

    /**
     * Limits the blur to an outline inside the view, such as a rounded card.
     *
     * @param outline outline in the view's coordinates
     */
    public void setBlurOutLine(Path outline) {
        HwReflectUtil.callMethod(null, "setBlurOutline", new Class<?>[]{View.class, Path.class},
                new Object[]{mView, outline}, VIEW_EX);
    }

    public void setBlurOutLine(int left, int top, int right, int bottom) {
        Path outline = new Path();
        outline.addRect(left, top, right, bottom, Path.Direction.CW);
        setBlurOutLine(outline);
    }

    /**
     * Raises the contrast of an item's icon and text over the blur (or restores them): the system
     * draws them with the enhanced colour classes of HnContrastEnhanceParams.
     *
     * @param context context
     * @param isEnhance true to enhance
     * @param blurSwitch switch of the blurred container
     * @param iconView icon, may be null
     * @param textView text, may be null
     */
    public void doColorEnhance(Context context, boolean isEnhance, HnBlurSwitch blurSwitch, View iconView,
            View textView) {
        setContrastParameters(iconView, isEnhance ? HnContrastEnhanceParams.getsIconSecondary()
                : HnContrastEnhanceParams.DISABLE_HNBLURPARAMETERSEX);
        setContrastParameters(textView, isEnhance ? HnContrastEnhanceParams.getsTextSecondaryLight()
                : HnContrastEnhanceParams.DISABLE_HNBLURPARAMETERSEX);
    }

    private static void setContrastParameters(View view, Object parameters) {
        if (view != null && parameters != null) {
            HwReflectUtil.callMethod(null, "setBlurParameters", new Class<?>[]{View.class, parameters.getClass()},
                    new Object[]{view, parameters}, VIEW_EX);
        }
    }

    private void updateMask() {
        if (mView == null || !mIsViewBlurEnabled) {
            return;
        }
        int alpha = Math.round(Color.alpha(mMaskColor) * mMaskColorAlpha);
        mView.setBackground(new ColorDrawable((mMaskColor & 0x00FFFFFF) | (alpha << 24)));
    }

    private static void enhanceChildren(View view, boolean isEnhance) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof HnContrastEnhanceInterface) {
                ((HnContrastEnhanceInterface) child).doChildColorEnhance(isEnhance);
            } else {
                enhanceChildren(child, isEnhance);
            }
        }
    }
}
