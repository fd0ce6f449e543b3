/*
 * Answers a settings-search check through ContentProvider.call(): a caller passes a method name
 * and a displayed title, and gets back a Bundle saying whether that title's entry should be shown.
 * call() validates the method and argument, then isSupportShow() matches the title against
 * localized string resources and consults CommonUtils feature checks. The row-based provider
 * methods do nothing and return null, an empty string or 0.
 */
package com.hihonor.hntransgate.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;

/**
 * settingSearch
 */
public class MagicPortalSettingSearchProvider extends ContentProvider {
    private static final String TAG = "MagicPortalSettingSearchProvider";

    /**
     * Method name a caller must pass to call(); any other name, or an empty arg, yields a null
     * Bundle.
     */
    private static final String EXTERNAL_CALL_IS_SUPPORT = "checkResIsSupportToSearch";

    private static final String IS_SUPPORT = "IS_SUPPORT";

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
    public Bundle call(String method, String arg, Bundle extras) {
        // Stays null, rather than becoming an empty Bundle, when the request is not recognised.
        Bundle returnBundle = null;
        Log.i(TAG, " call " + method);
        if (EXTERNAL_CALL_IS_SUPPORT.equals(method) && !TextUtils.isEmpty(arg)) {
            boolean isShow = isSupportShow(arg);
            Log.i(TAG, "isShow " + isShow);
            returnBundle = new Bundle();
            returnBundle.putBoolean(IS_SUPPORT, isShow);
        }
        return returnBundle;
    }

    private boolean isSupportShow(String title) {
        Log.i(TAG, " Title " + title);
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(title)) {
            Log.w(TAG, " context is null or title is empty ");
            return false;
        }
        // The smart-circulation check gates every title; when it is false, even the app-name title
        // is reported as not shown.
        if (!CommonUtils.getSupportSmartCirculation()) {
            return false;
        }
        // Titles are compared with the strings of the current locale, so the caller's title must
        // be in the same language as these resources; any title matching none of the three falls
        // through to false.
        if (title.equals(context.getString(R.string.app_name))) {
            return true;
        }
        if (title.equals(context.getString(R.string.settings_trans_gate_circle_title))) {
            return CommonUtils.getSupportMagicCircle();
        }
        if (title.equals(context.getString(R.string.long_press_open_door_and_text))) {
            return CommonUtils.getSupportLongPressOpenDoor(context);
        }
        return false;
    }
}
