/*
 * Builds the catalogue database file as an older app version left it, with a chosen schema version
 * and one row. It then opens the file through IconDbUtil, so the helper's upgrade path runs on
 * first access. oldDatabase writes both tables with the same columns plus an optional extra
 * column. The tests check the rows and the selection after the upgrade, as well as the broadcast
 * the upgrade sends.
 */
package com.hihonor.hntransgate.iconcache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.hntransgate.TestProcess;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** C1: the catalogue database of an older app version is upgraded in place. */
@RunWith(RobolectricTestRunner.class)
public class IconDataBaseHelperTest {
    /**
     * %s is where oldDatabase inserts an extra column definition with its own leading comma; an
     * empty string gives a schema without is_supported.
     */
    private static final String COLUMNS = "(id TEXT,name TEXT,icon_url TEXT,language TEXT,icon_path TEXT,"
            + "package_name TEXT,intent TEXT,activity_name TEXT%s,constraint icon_info_pk primary key (id,language))";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private void oldDatabase(int version, String extraColumn) {
        File file = mApp.getDatabasePath("hisp_icon_info.db");
        // The databases directory may not exist yet in a fresh test app, and opening a database by
        // file needs its parent directory.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("create table hisp_icon_info " + String.format(COLUMNS, extraColumn));
            db.execSQL("create table hisp_icon_info_selected " + String.format(COLUMNS, extraColumn));
            // Only the catalogue table gets a row and the selection table starts empty, so any
            // selection row seen later was written by the upgrade.
            db.execSQL("insert into hisp_icon_info(id,name,icon_url,language,icon_path,package_name,intent,"
                    + "activity_name) values('fav','Favorites','u','zh-CN','/p/fav.png','com.hihonor.collectcenter',"
                    + "'i','a')");
            // The stored version is what the helper compares against its own version to choose the
            // upgrade steps when the app opens the file.
            db.setVersion(version);
        }
    }

    @Test
    public void versionTwoSeedsTheSelectionWithTheCollectCenter() {
        oldDatabase(2, ",is_supported boolean");

        // This first query opens the file and so triggers the upgrade before reading.
        List<HispLocalIconInfo> selected = IconDbUtil.queryDataAllLanguage("select * from hisp_icon_info_selected", mApp);

        assertEquals(1, selected.size());
        assertEquals("fav", selected.get(0).getServiceId());
    }

    @Test
    public void versionOneGetsTheSupportedColumnAndAsksForTheCloudList() {
        oldDatabase(1, "");

        List<HispLocalIconInfo> rows = IconDbUtil.queryDataAllLanguage("select * from hisp_icon_info", mApp);

        // The version one row had no is_supported column, so reading true shows the upgrade added
        // the column and the row counts as supported.
        assertTrue(rows.get(0).isSupported());
        List<HispLocalIconInfo> selected = IconDbUtil.queryDataAllLanguage("select * from hisp_icon_info_selected", mApp);
        assertEquals("fav", selected.get(0).getServiceId());
        assertTrue(selected.get(0).isSupported());
        // The first recorded broadcast is the request for the cloud list, sent with the app's own
        // package set on it.
        Intent sent = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals("hihonor.android.hnouc.intent.action.CFG_UPDATED", sent.getAction());
        assertEquals(mApp.getPackageName(), sent.getPackage());
    }
}
