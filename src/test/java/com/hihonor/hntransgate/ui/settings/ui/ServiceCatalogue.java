/*
 * Seeds the service catalogue for screen tests: for each service it installs a fake app package,
 * writes a solid-colour icon file and builds a database row, then inserts all rows in one
 * statement and flags the cache as filled. The idle helper lets tests wait for screens that load
 * on worker threads.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.LanguageUtils;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test data: a catalogue of services in hisp_icon_info.db stored as the catalogue sync stores it (rows, icon files,
 * prefs intent/have_hisp_info=1), with the services' apps installed.
 */
final class ServiceCatalogue {
    /**
     * Icon colours cycle by service index, so a fifth service would reuse red.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA};

    private ServiceCatalogue() {
    }

    /** Each service is {id, name, package, intent}. */
    static List<HispLocalIconInfo> seed(Context context, String[]... services) throws IOException {
        List<HispLocalIconInfo> rows = new ArrayList<>();
        for (int i = 0; i < services.length; i++) {
            String[] s = services[i];
            // The app is installed under the service's package name, labelled with the service
            // name plus " app".
            PackageInfo app = new PackageInfo();
            app.packageName = s[2];
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = s[2];
            app.applicationInfo.nonLocalizedLabel = s[1] + " app";
            shadowOf(context.getPackageManager()).installPackage(app);
            File icon = new File(context.getFilesDir(), s[0] + ".png");
            // A 48 by 48 bitmap in one colour, saved as a PNG named after the service id in the
            // files directory.
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i % COLORS.length]);
            try (FileOutputStream out = new FileOutputStream(icon)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            HispLocalIconInfo info = new HispLocalIconInfo();
            info.setServiceId(s[0]);
            info.setServiceName(s[1]);
            info.setPackageName(s[2]);
            info.setIntent(s[3]);
            // Each row's language is whatever LanguageUtils reports for this context.
            info.setLanguage(LanguageUtils.getLanguage(context));
            info.setLocalPath(icon.getPath());
            info.setSupported(true);
            rows.add(info);
        }
        // With insert or replace, a row that clashes on a unique key replaces the stored one
        // instead of failing.
        IconDbUtil.insertData(rows, "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,"
                + "package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", context);
        HispInfoManager.setHasCacheHispInfo(context, 1);
        return rows;
    }

    /** Runs the main looper until the condition holds; the screens load on worker threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 20 ms sleep and a main-looper idle, about two seconds; if the
        // condition never holds it returns quietly and the caller's next assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One final idle always runs, even when the condition held on the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
