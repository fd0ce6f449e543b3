package com.hihonor.uikit.hwresources.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Gives a widget its default theme when the caller's theme does not style it.
 */
public abstract class HwWidgetCompat {
    /**
     * Returns the context unchanged when its theme defines defStyleAttr (the app styles the widget
     * itself); otherwise wraps it with the widget's theme so the widget's style attributes resolve.
     *
     * @param context caller's context
     * @param defStyleAttr the widget's default style attribute
     * @param themeResId the widget's theme
     * @return a context whose theme styles the widget
     */
    public static Context wrapContext(Context context, int defStyleAttr, int themeResId) {
        if (context == null || themeResId == 0) {
            return context;
        }
        TypedValue value = new TypedValue();
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, value, true)) {
            return context;
        }
        try {
            context.getResources().getResourceName(themeResId);
        } catch (Resources.NotFoundException e) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
