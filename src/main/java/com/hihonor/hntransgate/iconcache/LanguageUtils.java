/*
 * Turns the device locale into a language-region tag, picking a default region for each language
 * from a fixed table; it also exposes the raw locale tag.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.Context;

import com.hihonor.hntransgate.utils.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class LanguageUtils {
    /**
     * Keys are a language, a language-country pair or a script-qualified tag; each value is the
     * tag returned for that key.
     */
    private static Map defaultLang =  new HashMap<>();
    static {
        defaultLang.put("en", "en-US");
        defaultLang.put("zh-Hans", "zh-CN");
        defaultLang.put("zh-Hant", "zh-Hant-HK");
        defaultLang.put("zh", "zh-CN");

        defaultLang.put("ar", "ar-SA");
        defaultLang.put("de", "de-DE");
        defaultLang.put("tr", "tr-TR");
        defaultLang.put("it", "it-IT");
        defaultLang.put("fr", "fr-FR");
        defaultLang.put("ms", "ms-MY");
        defaultLang.put("fil", "fil-PH");
        defaultLang.put("ru", "ru-RU");

        defaultLang.put("es", "es-MX");
        defaultLang.put("es-EA", "es-ES");
        defaultLang.put("es-ES", "es-ES");
        defaultLang.put("es-GQ", "es-ES");
        defaultLang.put("es-IC", "es-ES");
        defaultLang.put("es-PH", "es-ES");
    }

    /**
     * getLanguage
     *
     * @param context 上下文
     * @return 语言
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String languageTag = locale.toLanguageTag();
        // Script subtags are checked on the full tag first because getLanguage and getCountry
        // ignore the script: zh-Hans-CN gives zh-CN, and zh-Hant-TW gives zh-Hant-HK.
        if (languageTag.startsWith("zh-Hans")) {
            return (String) defaultLang.get("zh-Hans");
        }
        if (languageTag.startsWith("zh-Hant")) {
            return (String) defaultLang.get("zh-Hant");
        }
        // Examples: es-ES maps directly to es-ES, es-AR falls back through es to es-MX, and an
        // unlisted ja-JP is returned as is. With no country, en becomes en-, which falls back to
        // en-US, while ja comes back as ja-.
        String realLang = locale.getLanguage() + "-" + locale.getCountry();
        // match language-country first, then fall back to the language default, like zh-TW -> zh default zh-CN
        String useLang = (String) defaultLang.getOrDefault(realLang, (String) defaultLang.getOrDefault(locale.getLanguage(), realLang));
        Log.i("LanguageUtils", "getLanguage, real: " + realLang + ", use: " + useLang);
        return useLang;
    }

    /**
     * get Language tag
     * @param context context
     * @return the tag
     */
    public static String getLanguageTag (Context context) {
        if (context == null) {
            Log.w("LanguageUtils", "getLanguageTag, context null");
            // A null context yields an empty string, not null.
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toLanguageTag();
    }
}
