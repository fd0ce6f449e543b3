/*
 * Checks how LanguageUtils.getLanguage maps a device locale to a catalogue language. Each case
 * builds a context whose configuration carries the locale. Some locales are replaced by a
 * different tag, such as zh-Hant-TW becoming zh-Hant-HK or fr-CA becoming fr-FR. Others, such as
 * es-ES and ja-JP, come back unchanged.
 */
package com.hihonor.hntransgate.iconcache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** C1: the device locale picks the catalogue language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {
    /**
     * Copies the application's configuration before setting the locale, so the application's own
     * configuration is not changed. getLanguage reads the locale from the derived context.
     */
    private static String languageFor(String tag) {
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(tag));
        Context context = RuntimeEnvironment.getApplication().createConfigurationContext(config);
        return LanguageUtils.getLanguage(context);
    }

    @Test
    public void localeMapsToACatalogueLanguage() {
        assertEquals("zh-Hant-HK", languageFor("zh-Hant-TW"));
        assertEquals("zh-CN", languageFor("zh-Hans-CN"));
        assertEquals("fr-FR", languageFor("fr-CA"));
        assertEquals("es-ES", languageFor("es-ES"));
        assertEquals("ja-JP", languageFor("ja-JP"));
    }
}
