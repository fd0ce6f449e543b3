package com.dorbebex.updater.upsdk.util;

import java.util.Locale;

/**
 * Language sent with the detail request (the full tag goes separately).
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
