/* Stand-in for the Honor OS framework's SettingsEx: hands the per-user reads on to android.provider.Settings. */
package com.hihonor.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsEx {
    /**
     * The secure settings table.
     */
    public static class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.Secure.getIntForUser(resolver, name, def, userId);
        }
    }
}
