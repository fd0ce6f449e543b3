/*
 * Static data-access layer over the shared icon database. Each public method takes the database
 * from getWritableDatabase, runs SQL text supplied by its caller, and gives it back with
 * closeDatabase. A reference counter lets nested and concurrent callers share one SQLiteDatabase:
 * the first acquire opens it and the last release closes it, so each acquire on a path that
 * continues must be paired with exactly one release. Writes run inside transactions, and reads
 * turn cursor rows into HispLocalIconInfo objects through convertDbToHispLocalIconInfo, which
 * depends on the tables' column order.
 */
package com.hihonor.hntransgate.iconcache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IconDbUtil {
    private static final String TAG = "IconDbUtil";

    /**
     * Decided once when the class loads and used as the fallback language in the queries below.
     */
    private static final String DEFAULT_LANGUAGE = CommonUtils.isOverseaVersion() ? "en-US" : "zh-CN";

    // Reference count of callers currently holding the shared database
    private static AtomicInteger mAtomicInteger = new AtomicInteger();

    /**
     * Valid only while the counter is above zero, because the last release closes it.
     */
    private static SQLiteDatabase mSQLiteDatabase;

    /**
     * Reads columns by position 0 to 8, so the caller's query must return every column in table
     * order, as select * does. A null cursor gives an empty list. The cursor is left open for the
     * caller to close.
     */
    public static List<HispLocalIconInfo> convertDbToHispLocalIconInfo(Cursor cursor) {
        List<HispLocalIconInfo> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HispLocalIconInfo hispLocalIconInfo = new HispLocalIconInfo();
                hispLocalIconInfo.setServiceId(cursor.getString(0));
                hispLocalIconInfo.setServiceName(cursor.getString(1));
                hispLocalIconInfo.setServiceIconUrl(cursor.getString(2));
                hispLocalIconInfo.setLanguage(cursor.getString(3));
                // Icon paths stored under the old package name are mapped to the current one
                hispLocalIconInfo.setLocalPath(cursor.getString(4).replace("com.hihonor.hndockbar", "com.hihonor.hnmagicportal"));
                hispLocalIconInfo.setPackageName(cursor.getString(5));
                hispLocalIconInfo.setIntent(cursor.getString(6));
                hispLocalIconInfo.setActivityName(cursor.getString(7));
                // For example, "TRUE" and "true" both give true, while "false", null or any other
                // text give false.
                hispLocalIconInfo.setSupported(Boolean.parseBoolean(cursor.getString(8)));
                list.add(hispLocalIconInfo);
                Log.d("IconDbUtil", hispLocalIconInfo);
            }
        }
        return list;
    }

    /**
     * The given SQL is compiled and run once without bound arguments. If it throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the delete back.
     */
    public static void deleteAllIconData(String deleteAllData, Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        if (dataBase == null) {
            Log.e(TAG, "delete All Icon Data get SQLiteDatabase fail");
            return;
        }
        dataBase.beginTransaction();
        try {
            dataBase.compileStatement(deleteAllData).executeUpdateDelete();
            dataBase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "delete All Icon to SQLiteDatabase Exception");
        } finally {
            // The transaction is ended before the reference is released, so a final close never
            // happens with the transaction still open.
            try {
                dataBase.endTransaction();
                closeDatabase();
            } catch (SQLException e) {
                Log.e(TAG, "delete All Icon close SQLiteDatabase Exception");
            }
        }
    }

    /**
     * The SQL must have one placeholder. It is compiled once and rebound for each intent, and all
     * the deletes commit together or roll back together.
     */
    public static void deleteIconDataByIntent(String deleteAllDataByIntent, List<String> intentList, Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        if (dataBase == null) {
            Log.e(TAG, "delete Icon Data by Intent get SQLiteDatabase fail");
            return;
        }
        if (intentList == null) {
            Log.e(TAG, "delete Icon Data by Intent intentList is null");
            // Releases the reference taken above, because this early return happens after the
            // database was acquired.
            closeDatabase();
            return;
        }
        dataBase.beginTransaction();
        try {
            SQLiteStatement deleteSqLiteStatement = dataBase.compileStatement(deleteAllDataByIntent);
            for (String intent : intentList) {
                deleteSqLiteStatement.bindString(1, intent);
                deleteSqLiteStatement.executeUpdateDelete();
            }
            dataBase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "delete All Icon to SQLiteDatabase Exception");
        } finally {
            try {
                dataBase.endTransaction();
                closeDatabase();
            } catch (SQLException e) {
                Log.e(TAG, "delete All Icon close SQLiteDatabase Exception");
            }
        }
    }

    /**
     * Returns the number of rows the query yields. Zero is also returned when opening or querying
     * fails, so callers cannot tell an empty result from a failure.
     */
    public static int getHispServiceInDbNumber(String queryData, Context context) {
        int number = 0;
        SQLiteDatabase dataBase = getWritableDatabase(context);
        if (dataBase == null) {
            Log.e(TAG, "get Hisp Service In Db failed");
            return number;
        }

        Cursor cursor = null;
        try {
            cursor = dataBase.rawQuery(queryData, new String[0]);
            if (cursor != null) {
                number = cursor.getCount();
            }
        } catch (SQLException exp) {
            Log.e(TAG, "get Hisp Service In Db SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return number;
    }

    /**
     * The insert SQL must have nine placeholders in table column order. Entries with a null local
     * path are skipped, and every other field may be null and is bound as NULL.
     */
    public static void insertData(List<HispLocalIconInfo> hispIconInfos, String insertValue, Context context) {
        if (hispIconInfos == null) {
            Log.e(TAG, "insertData hispIconInfos is null");
            return;
        }
        SQLiteDatabase iconDb = getWritableDatabase(context);
        if (iconDb == null) {
            Log.e(TAG, "iconDb is null");
            return;
        }
        iconDb.beginTransaction();
        try {
            SQLiteStatement insert = iconDb.compileStatement(insertValue);
            for (HispLocalIconInfo hispLocalIconInfo : hispIconInfos) {
                if (hispLocalIconInfo.getLocalPath() == null) {
                    continue;
                }
                bindData(hispLocalIconInfo.getServiceId(),insert, 1);
                bindData(hispLocalIconInfo.getServiceName(),insert, 2);
                bindData(hispLocalIconInfo.getServiceIconUrl(), insert, 3);
                bindData(hispLocalIconInfo.getLanguage(), insert, 4);
                bindData(hispLocalIconInfo.getLocalPath(), insert, 5);
                bindData(hispLocalIconInfo.getPackageName(), insert, 6);
                bindData(hispLocalIconInfo.getIntent(), insert, 7);
                bindData(hispLocalIconInfo.getActivityName(), insert, 8);
                bindData(String.valueOf(hispLocalIconInfo.isSupported()), insert, 9);
                insert.executeInsert();
                // Resets all nine slots so that nothing from this row carries over to the next
                // one.
                insert.clearBindings();
            }
            iconDb.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "insert data to SQLiteDatabase Exception");
        } finally {
            try {
                iconDb.endTransaction();
                closeDatabase();
                // The count logged is the size of the input list, skipped entries included.
                Log.i(TAG, "insertData success:" + hispIconInfos.size());
            } catch (SQLException e) {
                Log.e(TAG, "insertData close SQLiteDatabase Exception");
            }
        }
    }

    /**
     * Returns null if the database cannot be opened or the query throws, and an empty list when
     * the query matches no rows.
     */
    public static List<HispLocalIconInfo> queryDataAllLanguage(String queryDataAllLanguage, Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        if (dataBase == null) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage get SQLiteDatabase fail");
            return null;
        }

        List<HispLocalIconInfo> hispLocalIconInfos = null;
        Cursor cursor = null;
        try {
            cursor = dataBase.rawQuery(queryDataAllLanguage, new String[0]);
            hispLocalIconInfos = convertDbToHispLocalIconInfo(cursor);
        } catch (SQLException exp) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return hispLocalIconInfos;
    }

    /**
     * The SQL has one placeholder and runs once per intent, with the results appended in intent
     * order and duplicates kept. A failure for one intent is logged and the remaining intents
     * still run.
     */
    public static List<HispLocalIconInfo> queryHispInfoDataByIntent(String queryData, List<String> intentList,
                                                                   Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        List<HispLocalIconInfo> hispList = new ArrayList<>();
        if (dataBase == null) {
            Log.e(TAG, "queryHispInfoDataByIntent get SQLiteDatabase fail");
            return hispList;
        }
        for (String intent : intentList) {
            try (Cursor cursor = dataBase.rawQuery(queryData, new String[] {intent})) {
                List<HispLocalIconInfo> serviceInfo = convertDbToHispLocalIconInfo(cursor);
                hispList.addAll(serviceInfo);
            } catch (SQLException exp) {
                Log.e(TAG, "queryHispInfoDataByIntent SQLException");
            }
        }
        closeDatabase();
        return hispList;
    }

    /**
     * The SQL takes id and language. For example, if ("x", "fr-FR") matches nothing, the query
     * runs again with ("x", DEFAULT_LANGUAGE). The method returns the first row or null.
     */
    public static HispLocalIconInfo queryDataByServiceId(String id, String language, String queryData,
                                                         Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        if (dataBase == null) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage get SQLiteDatabase fail");
            return null;
        }
        HispLocalIconInfo defaultService = null;
        Cursor cursor = null;
        try {
            cursor = dataBase.rawQuery(queryData, new String[]{id, language});
            // Fall back to the default language when nothing matches the requested one
            if (cursor != null && cursor.getCount() <= 0) {
                cursor.close();
                cursor = dataBase.rawQuery(queryData, new String[]{id, DEFAULT_LANGUAGE});
            }

            List<HispLocalIconInfo> hispLocalIconInfos = convertDbToHispLocalIconInfo(cursor);
            if (hispLocalIconInfos != null && hispLocalIconInfos.size() > 0) {
                defaultService = hispLocalIconInfos.get(0);
            }
        } catch (SQLException exp) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return defaultService;
    }

    /**
     * Binds three arguments in the order serviceId, DEFAULT_LANGUAGE, serviceId, so the caller's
     * SQL must use its placeholders in that order. Returns an empty list on any failure.
     */
    public static List<HispLocalIconInfo> queryHispInfoData(String serviceId, String queryData, Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        List<HispLocalIconInfo> defaultService = new ArrayList<>();
        if (dataBase == null) {
            Log.e(TAG, "queryHispInfoData get SQLiteDatabase fail");
            return defaultService;
        }
        Cursor cursor = null;
        try {
            cursor = dataBase.rawQuery(queryData, new String[] {
                serviceId, DEFAULT_LANGUAGE, serviceId});
            if (cursor != null) {
                defaultService = convertDbToHispLocalIconInfo(cursor);
            }
        } catch (SQLException exp) {
            Log.e(TAG, "queryDataByServiceId SQLException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return defaultService;
    }

    /**
     * Marks the listed ids as supported and every other stored id as unsupported, and removes
     * those others from the selected table. For example, with stored ids {a, b, c} and serviceIds
     * {a, c}, b is set to "false" and removed from the selected table, while a and c are set to
     * "true". An empty list returns early and changes nothing.
     */
    public static void updateServiceIsSupportedValue(List<String> serviceIds, Context context) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase(context);
        if (sqLiteDatabase == null || serviceIds.isEmpty()) {
            Log.e(TAG, "iconDb is null,update local list json failed.");
            if (sqLiteDatabase != null) {
                closeDatabase();
            }
            return;
        }
        // This call takes its own reference while this method still holds one, so the counter goes
        // from 2 back to 1 and the shared database stays open for the updates below.
        List<String> notSupportServiceIds = queryAllServiceIds(context);
        notSupportServiceIds.removeIf(f -> serviceIds.contains(f));
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_supported", "false");
        for (String nFd : notSupportServiceIds) {
            sqLiteDatabase.update("hisp_icon_info", contentValues,
                    "id=?", new String[] {nFd});
            sqLiteDatabase.delete("hisp_icon_info_selected",
                    "id=?", new String[] {nFd});
        }
        // Reuses the same ContentValues. The put replaces "false", so only the supported ids get
        // "true".
        contentValues.put("is_supported", "true");
        for (String sid : serviceIds) {
            sqLiteDatabase.update("hisp_icon_info", contentValues,
                    "id=?", new String[] {sid});
        }
        closeDatabase();
    }

    /**
     * Collects ids from every language row, so an id with two languages appears twice. The
     * removeIf above removes both copies.
     */
    private static List<String> queryAllServiceIds(Context context) {
        SQLiteDatabase dataBase = getWritableDatabase(context);
        List<String> serviceIds = new ArrayList<>();
        if (dataBase == null) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage get SQLiteDatabase fail");
            return serviceIds;
        }
        try (Cursor cursor = dataBase.rawQuery("select id from hisp_icon_info", new String [0])) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    serviceIds.add(cursor.getString(0));
                }
            }
        } catch (SQLException exp) {
            Log.e(TAG, "queryDataByServiceIdAndLanguage SQLException");
        } finally {
            closeDatabase();
        }
        return serviceIds;
    }

    /**
     * Synchronized together with closeDatabase so a count change and the matching open or close
     * happen as one step. Only the call that moves the count from 0 to 1 opens the database, and
     * every other caller gets the same object.
     */
    private static synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (mAtomicInteger.incrementAndGet() == 1) {
            mSQLiteDatabase = IconDataBaseHelper.getInstance(context).getWritableDatabase();
        }
        return mSQLiteDatabase;
    }

    /**
     * Closes the database only when the last holder releases it. The next acquire then opens it
     * again.
     */
    private static synchronized void closeDatabase() {
        if (mAtomicInteger.decrementAndGet() == 0) {
            mSQLiteDatabase.close();
        }
    }

    /**
     * Binds SQL NULL for null data, so the column stays NULL rather than holding text. Indexes are
     * 1-based, as SQLiteStatement requires.
     */
    private static void bindData(String data, SQLiteStatement sqLiteStatement, int index) {
        if (sqLiteStatement == null || (index < -1 && index >= 10)) {
            return;
        }

        if (data == null) {
            sqLiteStatement.bindNull(index);
        } else {
            sqLiteStatement.bindString(index, data);
        }
    }
}
