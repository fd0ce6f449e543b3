/*
 * Reports, through ContentProvider.call() with the method querySettingConfig, whether a settings
 * menu entry should be shown and whether it is switched on. The reply Bundle carries two booleans,
 * showCondition from the smart-circulation support check and enable from CommonUtils.isSmartOpen;
 * every other provider method is an empty stub.
 */
package com.hihonor.hntransgate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

/**
 * settingYoyoMenu
 */
public class SettingYoyoMenuProvider extends ContentProvider {
    private static final String TAG = "SettingYoyoMenuProvider";

    private static final String EXTERNAL_CALL_CHECK_MAGICPENTEXT_SUPPORT = "querySettingConfig";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri pUri, String[] pStrings, String pS, String[] pStrings1, String pS1) {
        return null;
    }

    @Override
    public String getType(Uri pUri) {
        return "";
    }

    @Override
    public Uri insert(Uri pUri, ContentValues pContentValues) {
        return null;
    }

    @Override
    public int delete(Uri pUri, String pS, String[] pStrings) {
        return 0;
    }

    @Override
    public int update(Uri pUri, ContentValues pContentValues, String pS, String[] pStrings) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle pBundle) {
        Bundle returnBundle = null;
        Log.i(TAG, " call " + method);
        // Unknown method names return null; the known one also returns null when no context is
        // attached, rather than a Bundle of false values.
        if (EXTERNAL_CALL_CHECK_MAGICPENTEXT_SUPPORT.equals(method)) {
            if (getContext() == null) {
                return null;
            }
            boolean isShow = CommonUtils.getSupportSmartCirculation();
            Log.i(TAG, "isShow " + isShow);
            returnBundle = new Bundle();
            // The two values are computed independently, so enable can be true while showCondition
            // is false.
            returnBundle.putBoolean("showCondition", isShow);
            returnBundle.putBoolean("enable", CommonUtils.isSmartOpen(getContext()));
        }
        return returnBundle;
    }
}
