/*
 * Single shared SQLiteOpenHelper for the icon database at schema version 3, holding two tables
 * with the same column layout: hisp_icon_info for all cached entries and hisp_icon_info_selected
 * for a subset copied from it. onCreate builds both tables on a fresh install, and onUpgrade
 * migrates older files step by step by falling through its switch cases. IconDbUtil obtains the
 * database through getInstance for all later reads and writes. The column order here must match
 * the positions that IconDbUtil.convertDbToHispLocalIconInfo reads.
 */
package com.hihonor.hntransgate.iconcache.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.hntransgate.utils.Log;

import java.util.List;

public class IconDataBaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number runs onUpgrade with the stored old version, so each new version needs a
     * matching case in its switch.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * The composite key (id, language) allows one row per service per language, so a second row
     * with the same pair breaks the key.
     */
    private static final String CREATE_ICON_INFO_TABLE = "create table if not exists hisp_icon_info "
            + "(id TEXT,"
            + "name TEXT,"
            + "icon_url TEXT,"
            + "language TEXT,"
            + "icon_path TEXT,"
            + "package_name TEXT,"
            + "intent TEXT,"
            + "activity_name TEXT,"
            + "is_supported boolean,"
            + "constraint icon_info_pk primary key (id,language));";

    /**
     * Same columns as hisp_icon_info, so a row read from that table can be inserted here unchanged
     * through getContentValues.
     */
    private static final String CREATE_ICON_INFO_SELECTED_TABLE = "create table if not exists hisp_icon_info_selected "
            + "(id TEXT,"
            + "name TEXT,"
            + "icon_url TEXT,"
            + "language TEXT,"
            + "icon_path TEXT,"
            + "package_name TEXT,"
            + "intent TEXT,"
            + "activity_name TEXT,"
            + "is_supported boolean,"
            + "constraint icon_info_pk primary key (id,language));";

    private static final String TAG = "IconDataBaseHelper";

    private static final String DB_NAME = "hisp_icon_info.db";

    private static IconDataBaseHelper sInstance;

    /**
     * Kept only to send the broadcast during the version 1 upgrade.
     */
    private Context mContext;

    private IconDataBaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * A null context returns whatever instance exists, which is null if none has been created yet.
     * The first non-null context creates the instance, and later contexts are ignored.
     */
    public static synchronized IconDataBaseHelper getInstance(Context context) {
        if (context == null) {
            return sInstance;
        }
        if (sInstance == null) {
            sInstance = new IconDataBaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(CREATE_ICON_INFO_TABLE);
            sqLiteDatabase.execSQL(CREATE_ICON_INFO_SELECTED_TABLE);
        } catch (SQLException exp) {
            Log.e(TAG, "create db table occur SQLiteException.");
        }
        Log.i(TAG, "create db table success.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i(TAG, "oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        // Cases fall through, so a version 1 file gets the new column and then the seeding step, a
        // version 2 file gets only the seeding, and any other version is left unchanged.
        switch (oldVersion) {
            case 1:
                try {
                    // Existing rows get the text 'TRUE', which Boolean.parseBoolean reads as true
                    // because it ignores case.
                    sqLiteDatabase.execSQL("Alter table hisp_icon_info add column is_supported boolean DEFAULT 'TRUE'");
                    sqLiteDatabase.execSQL("Alter table hisp_icon_info_selected add column is_supported boolean DEFAULT 'TRUE'");
                    // Runs only after both columns are added, so anything reacting to the
                    // broadcast sees the new column.
                    updateIsSupportedValue();
                } catch (SQLException exp) {
                    Log.e(TAG, "onUpgrade add column occur SQLiteException.");
                }
                // fall through
            case 2:
                // When nothing is selected yet, seed the selected table with the collect center entry
                Cursor baseDbCursor = sqLiteDatabase.query("hisp_icon_info_selected",
                        null, null, null,
                        null, null, null);
                // Seeds only an empty selected table, so an upgrade never overwrites selections
                // that already exist.
                if (baseDbCursor.getCount() == 0) {
                    Cursor cursor = sqLiteDatabase.query("hisp_icon_info",
                            null, "package_name=?",
                            new String[] {"com.hihonor.collectcenter"}, null, null, null);
                    List<HispLocalIconInfo> hispLocalIconInfos = IconDbUtil.convertDbToHispLocalIconInfo(cursor);
                    // Only the first matching row is copied. If the package has rows in two
                    // languages, just the one the query returns first is copied.
                    if (!hispLocalIconInfos.isEmpty()) {
                        sqLiteDatabase.insert("hisp_icon_info_selected",
                                "activity_name", getContentValues(hispLocalIconInfos.get(0)));
                    }
                    cursor.close();
                }
                baseDbCursor.close();
                break;
            default:
                break;
        }
        Log.i(TAG, "onUpgrade create db table success.");
    }

    /**
     * Sends the config-updated action limited to this app's own package with setPackage.
     */
    private void updateIsSupportedValue() {
        Intent intent = new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private ContentValues getContentValues(HispLocalIconInfo hispLocalIconInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", hispLocalIconInfo.getServiceId());
        contentValues.put("name", hispLocalIconInfo.getServiceName());
        contentValues.put("icon_url", hispLocalIconInfo.getServiceIconUrl());
        contentValues.put("language", hispLocalIconInfo.getLanguage());
        contentValues.put("icon_path", hispLocalIconInfo.getLocalPath());
        contentValues.put("package_name", hispLocalIconInfo.getPackageName());
        contentValues.put("intent", hispLocalIconInfo.getIntent());
        contentValues.put("activity_name", hispLocalIconInfo.getActivityName());
        // The flag is stored as text, matching how IconDbUtil writes and parses it.
        contentValues.put("is_supported", String.valueOf(hispLocalIconInfo.isSupported()));
        return contentValues;
    }
}
