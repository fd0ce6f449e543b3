package com.hihonor.hntransgate.utils;

import android.content.Context;

import com.hihonor.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Region facts for the oversea legal pages: whether the product region is Europe, and the
 * languages for which the feedback page has its own address.
 */
public class GrsUtils {
    /**
     * Upper-case languages whose feedback address replaces "global" by the language.
     */
    public static final List<String> PRIVACY_URL_COUNTRY = Collections.unmodifiableList(Arrays.asList(
            "DE", "ES", "FR", "IT", "NL", "PL", "PT", "RU"));

    private static final String REGION_PROPERTY = "ro.product.locale.region";

    private GrsUtils() {
    }

    /**
     * Whether the product region is the European Union or the European Economic Area.
     *
     * @param context context
     * @return true for Europe
     */
    public static boolean isEurope(Context context) {
        String region = SystemPropertiesEx.get(REGION_PROPERTY);
        return "eu".equalsIgnoreCase(region) || "eea".equalsIgnoreCase(region);
    }

    /**
     * Language of the current locale, lower case ("fr").
     *
     * @return language
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
