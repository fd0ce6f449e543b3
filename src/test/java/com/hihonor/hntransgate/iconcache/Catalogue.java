/*
 * Test helpers shared by the catalogue tests. clip builds the AppClipInfo objects that tests pass
 * to AppClipManager.setAppClipInfos. iconServer serves the PNG bytes that the sync downloads, rows
 * reads a table back through IconDbUtil, and row builds a HispLocalIconInfo for seeding the
 * database directly with insertData. Every member is static.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.Context;
import android.util.Base64;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.extraInfo.HISPBaseInfo;
import com.hihonor.android.appclip.extraInfo.Presentation;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppActivity;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Builds app clip services for the app clip host stand-in, serves their icons, and reads the catalogue tables. */
public final class Catalogue {
    /** A 1x1 PNG. */
    public static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC",
            Base64.DEFAULT);

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Catalogue() {
    }

    /** A deep-link service of package pkg for one intent, named in each language, its icon at iconUrl. */
    public static AppClipInfo clip(String id, String action, String pkg, String iconUrl, String... languages) {
        // Every clip gets the same appClipType and status values; only the id, action, package,
        // icon URL and languages vary.
        AppClipInfo info = new AppClipInfo();
        info.appClipId = id;
        info.appClipType = 2;
        info.status = 2;
        // The single action is the intent code that the tests later pass to the sync, so the
        // service matches that intent.
        info.actions = Collections.singletonList(action);
        info.deepLinkInfo = new DeepLinkInfo();
        info.deepLinkInfo.nativeAppActivity = new NativeAppActivity();
        info.deepLinkInfo.nativeAppActivity.pkgName = pkg;
        // The activity name is derived from the package; for example, "p" gives "p.Main".
        info.deepLinkInfo.nativeAppActivity.activityName = pkg + ".Main";
        info.baseInfo = new HISPBaseInfo();
        info.baseInfo.presentations = new ArrayList<>();
        // One presentation per language, all sharing iconUrl. The name joins id and language, so
        // "s1" and "zh-CN" give "s1@zh-CN". With no languages the list stays empty.
        for (String language : languages) {
            Presentation presentation = new Presentation();
            presentation.language = language;
            presentation.name = id + "@" + language;
            presentation.picture = new Presentation.Picture();
            presentation.picture.icon = new Presentation.Icon();
            presentation.picture.icon.large = new Presentation.Image();
            presentation.picture.icon.large.url = iconUrl;
            info.baseInfo.presentations.add(presentation);
        }
        return info;
    }

    /** A server that answers every icon request with the PNG. */
    public static MockWebServer iconServer() throws IOException {
        MockWebServer server = new MockWebServer();
        // MockWebServer hands out queued responses in order, one per request, so the first ten
        // requests each receive the PNG body.
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(PNG)));
        }
        server.start();
        return server;
    }

    /** The rows of a table of hisp_icon_info.db. */
    public static List<HispLocalIconInfo> rows(Context context, String table) {
        // The table name is concatenated straight into the SQL; callers pass fixed table names.
        return IconDbUtil.queryDataAllLanguage("select * from " + table, context);
    }

    /** One row as the catalogue stores it. */
    public static HispLocalIconInfo row(String id, String language, String intent, String pkg) {
        HispLocalIconInfo info = new HispLocalIconInfo();
        info.setServiceId(id);
        info.setServiceName(id);
        info.setLanguage(language);
        // The local path is built from the id, so "s1" gives "/icons/s1.png". The service name is
        // the id as well.
        info.setLocalPath("/icons/" + id + ".png");
        info.setPackageName(pkg);
        info.setIntent(intent);
        // Rows built here are always marked supported.
        info.setSupported(true);
        return info;
    }
}
