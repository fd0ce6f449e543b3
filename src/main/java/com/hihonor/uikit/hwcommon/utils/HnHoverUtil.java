package com.hihonor.uikit.hwcommon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.text.Layout;
import android.view.PointerIcon;
import android.view.View;
import android.widget.EditText;

import com.hihonor.uikit.hwcommon.drawable.HnHoveredDrawable;

import java.lang.reflect.Field;

/**
 * Hover effect utility.
 *
 */
public abstract class HnHoverUtil {

    /**
     * mouse cursor switch color in night mode
     */
    private static final int CURSOR_COLOR_DARK = 0x61FFFFFF;

    /**
     * mouse cursor switch color outside night mode
     */
    private static final int CURSOR_COLOR_LIGHT = 0x61000000;

    /**
     * getStateListDrawable
     *
     * @param context the context
     * @param radius radius
     * @param color color
     * @param rect rect
     * @return StateListDrawable
     */
    public static StateListDrawable getStateListDrawable(Context context, float radius,
                                                         int color, Rect rect) {
        // Delegates with isForceDrawBackground false, so the hovered drawable is built without
        // forced background drawing.
        return getStateListDrawable(context, radius, color, rect, false);
    }

    /**
     * getStateListDrawable
     *
     * @param context the context
     * @param radius radius
     * @param color color
     * @param rect rect
     * @param isForceDrawBackground whether to force draw background
     * @return StateListDrawable
     */
    public static StateListDrawable getStateListDrawable(Context context, float radius, int color,
                                                         Rect rect, boolean isForceDrawBackground) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        HnHoveredDrawable hoveredDrawable = new HnHoveredDrawable(context, radius, color);
        hoveredDrawable.setIsForceDrawBackground(isForceDrawBackground);
        hoveredDrawable.setRect(rect);
        // Only the state set that is both enabled and hovered has a drawable, so in every other
        // state, including hovered but disabled, nothing is drawn.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_hovered},
            hoveredDrawable);
        // Fading in over 100 ms and out over 50 ms makes the highlight appear gently and clear
        // quickly when the pointer leaves.
        stateListDrawable.setEnterFadeDuration(100);
        stateListDrawable.setExitFadeDuration(50);
        return stateListDrawable;
    }

    /**
     * Obtain the default hover background color of the control.
     *
     * @param context Context context.
     * @return Default hover color.
     */
    public static int getDefaultHoverColor(Context context) {
        // Only the night bits of uiMode are compared, so other mode flags do not affect the
        // choice.
        int uiMode = context.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            return 0x0DFFFFFF;
        } else if (uiMode == Configuration.UI_MODE_NIGHT_NO) {
            return 0x07000000;
        }
        // An undefined night mode falls back to the night value. 0x0D alpha is 13/255, about 5%.
        return 0x0DFFFFFF;
    }

    /**
     * Obtain the default press background color of the control.
     *
     * @param context Context context.
     * @return Default press color.
     */
    public static int getDefaultPressColor(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            return 0x26FFFFFF;
        }
        // Everything except explicit night, including undefined, gets the light press color.
        return 0x14000000;
    }

    /**
     * Obtain mouse cursor switch color.
     *
     * @param context Context context.
     * @return mouse cursor switch color.
     */
    public static int getDefaultCursorColor(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode
            & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            return CURSOR_COLOR_DARK;
        } else {
            return CURSOR_COLOR_LIGHT;
        }
    }

    /**
     * Does the mouse cursor switch on.
     *
     * @param context Context context.
     * @return is cursor switch on.
     */
    public static boolean isCursorAnimOn(Context context) {
        boolean isCurserOn = false;
        if (context != null) {
            // A missing setting reads as 1, so the animation counts as on unless it is set to
            // another value. A null context always gives false.
            isCurserOn = Settings.Global.getInt(context.getContentResolver(),
                "cursor_animation", 1) == 1;
        }
        return isCurserOn;
    }

    /**
     * Get cursor icon form resource
     *
     * @param view target view
     * @return the cursor icon
     */
    private static PointerIcon getAnimateIcon(View view, String fieldName, float scale,
        int left, int top, int hotSpotColor, int finalColor) {
        int iconType;
        try {
            // The icon type is read by field name, so a platform without the field falls back to
            // the default system icon instead of failing.
            Field type = PointerIcon.class.getField(fieldName);
            iconType = (int) type.get(null);
        } catch (Exception e) {
            return PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_DEFAULT);
        }
        Object result = HwReflectUtil.callMethod(null, "getAnimateIcon",
            new Class[]{View.class, int.class, float.class, int.class, int.class, int.class,
                int.class}, new Object[]{view, iconType, scale,
                left, top, hotSpotColor, finalColor}, PointerIcon.class);
        // Any result that is not a PointerIcon, including null, also yields the default system
        // icon.
        return result instanceof PointerIcon ? (PointerIcon) result
            : PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_DEFAULT);
    }

    /**
     * Get cursor icon form resource
     *
     * @param view target view
     * @return the cursor icon
     */
    public static PointerIcon getAnimateAnimationIcon(View view, int left, int top,
                                                      int hotspotColor, int finalColor) {
        return getAnimateIcon(view, "TYPE_VENDOR_ANIMATION", 1.0f, left, top,
            hotspotColor, finalColor);
    }

    /**
     * Get cursor icon form resource
     *
     * @param view target view
     * @return the cursor icon
     */
    public static PointerIcon getAnimateTextIcon(View view) {
        // The same night-dependent color is used for hotspot and final color. 0x61 alpha is
        // 97/255, about 38%.
        return getAnimateIcon(view, "TYPE_VENDOR_TEXT", 1.0f, 0, 0,
            getDefaultCursorColor(view.getContext()),
            getDefaultCursorColor(view.getContext()));
    }

    /**
     * Set cursor icon height
     *
     * @param icon target icon
     * @param height target height
     */
    public static void setIconHeight(PointerIcon icon, int height) {
        HwReflectUtil.callMethod(icon, "setHeight",
            new Class[]{int.class}, new Object[]{height}, PointerIcon.class);
    }

    /**
     * Add the hover drawable as a layer on top of the view's current background.
     *
     * @param view the target view
     * @param background the drawable
     */
    public static void setHoverEnable(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        Drawable old = view.getBackground();
        // Detaching the old background can leave it invisible, so it is shown again before being
        // reused as a layer.
        view.setBackground(null);
        if (old != null) {
            old.setVisible(true, false);
        }
        Drawable[] drawables;
        if (old == null) {
            drawables = new Drawable[]{background};
        } else {
            // The old background is the bottom layer so the hover drawable paints on top. Calling
            // again wraps the earlier LayerDrawable as the new bottom.
            drawables = new Drawable[]{old, background};
        }
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        view.setBackground(layerDrawable);
    }

    /**
     * get line at coordinate
     * 1. y<0 is treated as 0.
     * 2. y>=0 and y<=height, return the line at y plus the scroll offset
     * 3. y>height, return -1
     *
     * @param editText the edit text
     * @param y the y coordinate
     * @return line number
     */
    private static int getLineAtCoordinate(EditText editText, float y) {
        if (editText == null || editText.getLayout() == null) {
            return -1;
        }
        y = Math.max(0, y);
        if(y > editText.getHeight()){
            return -1;
        }
        // y equal to the height maps to the last pixel row. For height 100, no top padding,
        // scrollY 40 and y 100, this gives 99 + 40 = 139 in layout coordinates.
        y = Math.min(editText.getHeight() - 1, y);
        y = Math.max(0, y - editText.getTotalPaddingTop());
        y += editText.getScrollY();
        return editText.getLayout().getLineForVertical((int)y);
    }

    /**
     * get line height at coordinate
     *
     * @param editText the edit text
     * @param y the y coordinate
     * @return line height
     */
    public static int getLineHeight(EditText editText, float y){
        if (editText == null) {
            return -1;
        }
        // Gives -1 when the layout is missing or y lies below the view.
        int line = getLineAtCoordinate(editText, y);
        Layout layout = editText.getLayout();
        int lineHeight = -1;
        if(line >= 0 && layout != null){
            lineHeight = layout.getLineBottom(line) - layout.getLineTop(line);
        }
        return lineHeight;
    }
}
