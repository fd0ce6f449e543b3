/*
 * Content provider whose only real operation is call with the method transgate_is_update; query,
 * insert, update, delete, getType and openFile return null or 0. The call reads two system
 * settings and reports through the is_update key whether the long-press upgrade guide should be
 * shown. Other method names fall through to the base ContentProvider.
 */
package com.hihonor.hntransgate;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

/**
 * 对外提供是否需要显示hntransgate长按开门升级引导界面的判断。
 */
public class TransGateUpgradeProvider extends ContentProvider {
    private static final String TAG = "TransGateUpgradeProvider";
    private static final String IS_UPDATE_KEY = "is_update";
    private static final String ACCESSOR = "transgate_is_update";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // 对外方法 transgate_is_update：判定是否显示长按引导界面
        if (!ACCESSOR.equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle bundle = new Bundle();
        ContentResolver resolver = getContext().getContentResolver();
        // An unset value counts as 0, meaning the guide has not been shown.
        int isShow = Settings.System.getInt(resolver,
            "com_hihonor_hntransgate_ui_settings_ui_TransGateUpGradeLongPressGradeActivity", 0);
        // When unset, the switch defaults to on (1) for non-oversea builds and off (0) for oversea
        // builds.
        int doorOpenState = Settings.System.getInt(getContext().getContentResolver(), "transgate_switch",
            !CommonUtils.isOverseaVersion() ? 1 : 0);
        Log.i(TAG, "hntransgate upgrade activity shown:" + isShow);
        // Without long-press support the key is left out, so callers get an empty bundle. With
        // support, a switch of 1 and a shown flag of 0 give 1; any other pair gives 0.
        if (CommonUtils.getSupportLongPressOpenDoor()) {
            bundle.putInt(IS_UPDATE_KEY, (doorOpenState == 1 && isShow == 0) ? 1 : 0);
        }
        return bundle;
    }
}
