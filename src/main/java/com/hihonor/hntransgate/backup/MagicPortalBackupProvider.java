/*
 * Implements a content provider that a backup client drives in steps. The query call snapshots
 * switch values from settings into a private preferences file and returns the provider's single
 * URI. A query on that URI returns one cursor row of the saved values, and an insert on it writes
 * restored values back into settings. The recover-complete call empties the snapshot. Separately,
 * onCreate may start a one-time background copy of selected icon records from another provider
 * into the local icon database, and records the outcome in a global setting.
 */
package com.hihonor.hntransgate.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.Statistics;

import java.util.ArrayList;
import java.util.List;

public class MagicPortalBackupProvider extends ContentProvider {

    private static final String TAG = "MagicPortalBackupProvider";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int BACKUP_INFO_SETTING = 1;

    private static final String BACKUP_INFO_SETTING_PATH = "shared_prefs";

    private static final String AUTHOR_STRING = "com.hihonor.hntransgate.backup.MagicPortalBackupProvider";

    /**
     * Must equal the authority plus the path registered in the static block, because it is the URI
     * handed to the backup client, which later queries or inserts into it.
     */
    private static final String AUTHORITY_URI = "content://com.hihonor.hntransgate.backup.MagicPortalBackupProvider/shared_prefs";

    private static final String BACKUP_VERSION = "version";

    private static final String BACKUP_PERMIT = "permit";

    private static final String UIR_LIST = "uri_list";

    private static final String UIR_LIST_NEED_COUNT = "uri_list_need_count";

    private static final String BACKUP_METHOD_QUERY = "backup_query";

    private static final String BACKUP_METHOD_RECOVER_START = "backup_recover_start";

    private static final String BACKUP_METHOD_RECOVER_COMPLETE = "backup_recover_complete";

    static {
        MATCHER.addURI(AUTHOR_STRING, BACKUP_INFO_SETTING_PATH, BACKUP_INFO_SETTING);
    }

    /**
     * Captured in onCreate and used by insert, the backup cursor and the clone-result writes.
     */
    private Context mContext;

    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Log.i(TAG, "call method = " + method + " arg = " + arg);
        // The permission check runs before any other check, so a caller lacking the declared read
        // permission gets a SecurityException even for an empty or unknown method.
        checkPermission();
        Bundle result = null;
        // When smart circulation is unsupported, every method returns null; recover-complete then
        // also skips clearing the snapshot.
        if (TextUtils.isEmpty(method) || !CommonUtils.getSupportSmartCirculation()) {
            return null;
        }
        switch (method) {
            case BACKUP_METHOD_QUERY:
                result = handleBackupQuery();
                break;
            case BACKUP_METHOD_RECOVER_START:
                result = handleBackupRecoverStart(extras);
                break;
            case BACKUP_METHOD_RECOVER_COMPLETE:
                // Recover-complete only clears the snapshot, so the caller receives null here.
                handleBackupRecoverComplete();
                break;
            default:
                Log.e(TAG, "unkonw method");
        }
        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        Log.i(TAG, "insert!");
        if (contentValues == null) {
            Log.i(TAG, "contentValues = null");
            return uri;
        }
        int match = MATCHER.match(uri);
        // The literal 1 is the BACKUP_INFO_SETTING code. The uri is returned unchanged on every
        // path, including null values and unknown paths.
        if (match == 1) {
            TransGateBackupUtils.restoreTransGateSwitchState(mContext, contentValues);
        } else {
            Log.i(TAG, "insert: unknown path.");
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        // The clone check runs whenever the provider is created, independent of any backup call.
        cloneDockItemListFromDockbar();
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1,
            @Nullable String s1) {
        Log.i(TAG, "query: uri = " + uri);

        // For an unmatched URI, this empty cursor with the switch-key columns is returned instead
        // of null; for the matched path it is closed and replaced.
        Cursor cursor = new MatrixCursor(TransGateBackupUtils.TRANS_GATE_TYPES);
        int match = MATCHER.match(uri);
        if (match == BACKUP_INFO_SETTING) {
            cursor.close();
            cursor = backupSharedPreferences();
        } else {
            Log.i(TAG, "query: unknown path.");
        }
        if (cursor != null) {
            Log.i(TAG, "query cursor.getCount() = " + cursor.getCount());
        }
        return cursor;

    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s,
            @Nullable String[] strings) {
        return 0;
    }

    /**
     * Refreshes the preferences snapshot from settings first, so a following query returns current
     * values. It replies with version 1 and the same single URI in both the list to back up and
     * the list whose row count is needed.
     */
    private Bundle handleBackupQuery() {
        Log.i(TAG, "handleBackupQuery");
        // 查询需要备份的URI列表
        // 从Settings中读取备份数据，存入到sharedpreference中
        TransGateBackupUtils.setTarnsGateSwitchStateToSp(getContext());
        // 把Uri添加到列表并返回
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add(AUTHORITY_URI);
        ArrayList<String> uriListNeedCount = new ArrayList<>();
        uriListNeedCount.add(AUTHORITY_URI);
        Bundle result = new Bundle();
        result.putInt(BACKUP_VERSION, 1);
        result.putStringArrayList(UIR_LIST, uriList);
        result.putStringArrayList(UIR_LIST_NEED_COUNT, uriListNeedCount);
        Log.i(TAG, "backupQuery: result = " + result);
        return result;
    }

    private void handleBackupRecoverComplete() {
        Log.i(TAG, "handleBackupRecoverComplete");
        // 清空数据
        TransGateBackupUtils.cleanTransGateBackupSp(mContext);

    }

    /**
     * A client version of 1 or lower (a missing version defaults to 1) gets permit true and the
     * URI list; version 2, for example, gets permit false and an empty list. Null extras yield an
     * empty bundle with neither key.
     */
    private Bundle handleBackupRecoverStart(@Nullable Bundle extras) {
        Log.i(TAG, "Do backupRecoverStart!");
        Bundle result = new Bundle();
        if (extras == null) {
            return result;
        }

        int version = extras.getInt(BACKUP_VERSION, 1);
        ArrayList<String> uriList = new ArrayList<>(1);
        boolean permit = true;
        if (version <= 1) {
            uriList.add(AUTHORITY_URI);
            permit = true;
        } else {
            permit = false;
        }

        result.putBoolean(BACKUP_PERMIT, permit);
        result.putStringArrayList(UIR_LIST, uriList);
        return result;
    }

    /**
     * Builds one row with a column per switch key. Keys whose snapshot is -1 are skipped, so their
     * columns stay null. On oversea builds, the autorun and expand switches are written as -1,
     * which restore treats as no data; for example, a snapshot value of 1 for expand is backed up
     * as -1.
     */
    private MatrixCursor backupSharedPreferences() {
        Log.i(TAG, "backupSharedPreferences");
        MatrixCursor matrixCursor = new MatrixCursor(TransGateBackupUtils.TRANS_GATE_TYPES);
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        boolean isOsVersion = CommonUtils.isOverseaVersion();
        for (String key : TransGateBackupUtils.TRANS_GATE_TYPES) {
            int value = TransGateBackupUtils.getSharedPreferencesInt(mContext, key);
            if (value == -1) {
                Log.i(TAG, "key = " + key + " has no backup data");
                continue;
            }

            if (isOsVersion) {
                if (TransGateBackupUtils.SMART_SERVICE_AUTORUN_SWITCH.equals(key)
                        || TransGateBackupUtils.TRANS_GATE_EXPAND_SWITCH.equals(key)) {
                    Log.d(TAG, "backupSharedPreferences, invalid");
                    value = -1;
                }
            }
            rowBuilder.add(key, value);
        }

        Log.i(TAG, "backupSharedPreferences : matrixCursor = " + matrixCursor.getColumnCount());
        return matrixCursor;
    }

    /**
     * Enforces access only when the provider declares a read permission and a context is
     * available; otherwise it returns silently.
     */
    private void checkPermission() {
        String permission = getReadPermission();
        Context context = getContext();
        if (permission == null) {
            return;
        }
        if (context == null) {
            return;
        }
        String msg = "Permission Denial: reading " + getClass().getName() + " from pid=" + Binder
                .getCallingPid() + ", " + "uid=" + Binder.getCallingUid() + " requires " + permission;
        // Throws SecurityException with msg if the calling pid/uid does not hold the permission.
        context.enforcePermission(permission, Binder.getCallingPid(), Binder.getCallingUid(), msg);
    }

    private void cloneDockItemListFromDockbar() {
        if (mContext == null || mContext.getContentResolver() == null) {
            Log.e(TAG, "mContext == null ||  mContext.getContentResolver()==null");
            return;
        }
        // A -1 default means the result flag has never been written.
        int copy_from_dockbar = Settings.Global.getInt(mContext.getContentResolver(), "copy_from_dockbar", -1);
        String lastFirmwareVersion = Settings.Global.getString(mContext.getContentResolver(),
                "ota_last_firmware_version");
        Log.i(TAG, "copyRecord:" + copy_from_dockbar + ",hasOTAUpgrade:" + lastFirmwareVersion);

        // The copy is attempted only while the flag is unset and the last firmware version setting
        // is non-empty. Once saveCloneResult stores 0 or 1, it is not retried, even after a
        // failure.
        if (copy_from_dockbar == -1 && !TextUtils.isEmpty(lastFirmwareVersion)) {
            MultiTaskUtils.executeNoInterruptTask(
                    new MultiTaskUtils.NamedRunnable("getDataFromDockBar", () -> {
                        // dock桌面的数据库URI
                        String hispInfoUri = "content://"
                                + "com.hihonor.hntransgate.backup.TransGateBackupProvider"
                                + "/hisp_icon_info_selected";
                        getDataFromDockBar(hispInfoUri,
                                "insert or replace into hisp_icon_info_selected(id,name,icon_url,language,icon_path,"
                                        + "package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)",
                                "delete from hisp_icon_info_selected");
                    }));
        } else {
            Log.i(TAG, "not execute getDataFromDockBar");
        }
    }

    /**
     * Converts every row of the source URI into icon info objects. Only when at least one exists
     * does it delete all local rows with delteSql, insert the new ones with insertTwoSql and
     * reload the intent list. An empty source leaves the table untouched but still records
     * success; any exception records failure.
     */
    private void getDataFromDockBar(String hispInfoUri, String insertTwoSql, String delteSql) {
        Log.i(TAG, "copyDataFromDockBar uriString:" + hispInfoUri + ",insertSql:" + insertTwoSql + ",deleteSql:" + delteSql);
        Uri uri = Uri.parse(hispInfoUri);
        if (uri == null) {
            Log.e(TAG, "Uri parse error");
            saveCloneResult(false);
            return;
        }

        Cursor cursor = null;
        try {
            Context context = getContext();
            if (context == null || context.getContentResolver() == null) {
                Log.e(TAG, "context is null");
                saveCloneResult(false);
                return;
            }
            cursor = context.getContentResolver().query(uri, null, null, null);
            List hispLocalIconInfos = IconDbUtil.convertDbToHispLocalIconInfo(cursor);
            if (!hispLocalIconInfos.isEmpty()) {
                IconDbUtil.deleteAllIconData(delteSql, context);
                IconDbUtil.insertData(hispLocalIconInfos, insertTwoSql, context);
                HispInfoManager.getIntentList(context);
            }
            if (cursor != null) {
                cursor.close();
            }
            saveCloneResult(true);
        } catch (IllegalArgumentException e1) {
            Log.e(TAG, " operateIntelliSettingSwitch failed: " + e1.getMessage());
            saveCloneResult(false);
        } catch (Exception e2) {
            Log.e(TAG, " operateIntelliSettingSwitch Exception: " + e2.getMessage());
            saveCloneResult(false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void saveCloneResult(boolean isClone) {
        // Stores 1 for success and 0 for failure, plus the attempt time in milliseconds.
        Settings.Global.putInt(mContext.getContentResolver(), "copy_from_dockbar", isClone ? 1 : 0);
        Statistics.setValueFromSp(mContext, "copy_time_from_dockbar", System.currentTimeMillis());
    }
}
