/*
 * SharedPreferences accessors spread over three preference files: one for per-key icon counters,
 * one for version-update state (version code, last check time and a popup count), and one holding
 * a Gson-serialised list of HispLocalIconInfo plus an update counter. Every method first checks
 * the context: a getter with a null context returns its default (or null for getBrowserData), and
 * a setter with a null context does nothing. Writes go through apply(), so they are queued rather
 * than written to disk before the call returns. saveBrowserData and getBrowserData must agree on
 * the JSON list shape, and cleanBrowserDataSp removes only the list entry, not its counter.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 读写工具
 */
public abstract class PreferenceHelper {
    /**
     * TRANSGATE_SHARED_PREFERENCES
     */
    public static final String TRANSGATE_SHARED_PREFERENCES = "action_sp_config";

    /**
     * TAG
     */
    private static final String TAG = "PreferenceHelper";

    /**
     * VERSION_UPDATE_SHARED_PREFERENCES
     */
    public static final String VERSION_UPDATE_SHARED_PREFERENCES = "version_update_sp";

    /**
     * STYLEUS_TRANS_GATE_SP
     */
    public static final String STYLEUS_TRANS_GATE_SP = "action_sp_config_browser";

    /**
     * MARKET_UPDATE_TIME_KEY
     */
    public static final String MARKET_UPDATE_TIME_KEY = "keyMarketUpdateTime";

    /**
     * MARKET_VERSION_CODE_KEY
     */
    public static final String MARKET_VERSION_CODE_KEY = "keyMarketVersionCode";

    /**
     * CHECK_VERSION_UPDATE_TIME_KEY
     */
    public static final String CHECK_VERSION_UPDATE_TIME_KEY = "keyMarketLastCheckTime";

    /**
     * TRANSGATE_BROWSER_KEY
     */
    public static final String TRANSGATE_BROWSER_KEY = "keyBrowserData";

    /**
     * TRANSGATE_BROWSER_UPDATE_TIME_KEY
     */
    public static final String TRANSGATE_BROWSER_UPDATE_TIME_KEY = "keyUpdateData";

    /**
     * getIconShowTimes: 图标点击次数
     *
     * @param context  context
     * @param key      key
     * @param defValue defValue
     * @return 次数
     */
    public static int getIconShowTimes(Context context, String key, int defValue) {
        // An empty key and a null context are both rejected here, so callers get defValue back
        // instead of a lookup.
        if (TextUtils.isEmpty(key) || context == null) {
            Log.e(TAG, "getIconShowTimes current key is empty or context is null");
            return defValue;
        }
        // The key is caller-chosen, so distinct icons need distinct keys or their counts overwrite
        // each other.
        SharedPreferences sp =
            context.getSharedPreferences(TRANSGATE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * setIconShowTimes: 设置图标点击次数
     *
     * @param context context
     * @param key     key
     * @param times   times
     */
    public static void setIconShowTimes(Context context, String key, int times) {
        if (TextUtils.isEmpty(key) || context == null) {
            Log.e(TAG, "setIconShowTimes current key is empty or context is null");
            return;
        }
        SharedPreferences sp =
            context.getSharedPreferences(TRANSGATE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, times);
        // apply() writes to memory at once and to disk later, so an immediate getIconShowTimes in
        // the same process already sees the new value.
        editor.apply();
    }

    /**
     * getShowVersionCode: 上个版本code
     *
     * @param context context
     * @return 版本code
     */
    public static long getShowVersionCode(Context context) {
        if (context == null) {
            // 0 doubles as both "never stored" and "no context", so callers cannot tell the two
            // apart.
            return 0L;
        }
        return context.getSharedPreferences(
            VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .getLong(MARKET_VERSION_CODE_KEY, 0L);
    }

    /**
     * setShowVersionCode: 设置 大版本更新弹窗 的top版本
     *
     * @param context     context
     * @param versionCode versionCode
     */
    public static void setShowVersionCode(Context context, long versionCode) {
        if (context == null) {
            return;
        }
        // Shares the version-update file with the check time and popup count, but uses its own
        // key, so the three values never overwrite one another.
        context.getSharedPreferences(VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putLong(MARKET_VERSION_CODE_KEY, versionCode)
            .apply();
    }

    /**
     * getMarketLastCheckTime: 获取上次的检查版本更新时间
     *
     * @param context context
     * @return long
     */
    public static long getMarketLastCheckTime(Context context) {
        if (context == null) {
            return 0L;
        }
        // Returns 0 when no check has been recorded, which a caller comparing against the current
        // time would read as a very long gap.
        return context.getSharedPreferences(
            VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .getLong(CHECK_VERSION_UPDATE_TIME_KEY, 0L);
    }

    /**
     * setMarketLastCheckTime: 设置版本升级检查时间
     *
     * @param context context
     * @param time    time
     */
    public static void setMarketLastCheckTime(Context context, long time) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putLong(CHECK_VERSION_UPDATE_TIME_KEY, time)
            .apply();
    }

    /**
     * getMarketUpdateTimes: 获取呼吸弹窗显示次数
     *
     * @param context context
     * @return int
     */
    public static int getMarketUpdateTimes(Context context) {
        if (context == null) {
            Log.e(TAG, "setIconShowTimes current key is empty or context is null");
            return 0;
        }
        // Reads the popup count kept in the version-update file, defaulting to 0.
        return context.getSharedPreferences(
            VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE).getInt(MARKET_UPDATE_TIME_KEY, 0);
    }

    /**
     * setMarketUpdateTimes: 设置呼吸弹窗显示次数
     *
     * @param context context
     * @param times   times
     */
    public static void setMarketUpdateTimes(Context context, int times) {
        if (context == null) {
            Log.e(TAG, "setIconShowTimes current key is empty or context is null");
            return;
        }
        context.getSharedPreferences(VERSION_UPDATE_SHARED_PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putInt(MARKET_UPDATE_TIME_KEY, times)
            .apply();
    }

    /**
     * cleanBrowserDataSp: 清理SP配置
     *
     * @param context context
     */
    public static void cleanBrowserDataSp(Context context) {
        Log.i(TAG, "cleanBrowserDataSp");
        if (context == null) {
            Log.w(TAG, "cleanBrowserDataSp context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(STYLEUS_TRANS_GATE_SP, Context.MODE_PRIVATE);
        // Only the list entry is removed; the update counter stored under
        // TRANSGATE_BROWSER_UPDATE_TIME_KEY in the same file is left intact.
        preferences.edit().remove(TRANSGATE_BROWSER_KEY).apply();
    }

    /**
     * saveBrowserData: 保存轻应用全量数据
     *
     * @param context  context
     * @param shortcut shortcut
     */
    public static void saveBrowserData(Context context, List<HispLocalIconInfo> shortcut) {
        Log.i(TAG, "saveBrowserData");
        if (context == null) {
            Log.e(TAG, "saveBrowserData context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(STYLEUS_TRANS_GATE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // The whole list is serialised to a single JSON string, so each save replaces the previous
        // list rather than merging with it.
        String intentString = new Gson().toJson(shortcut);
        edit.putString(TRANSGATE_BROWSER_KEY, intentString);
        edit.apply();
    }

    /**
     * getBrowserData: 获取轻应用全量数据
     *
     * @param context context
     * @return List
     */
    public static List<HispLocalIconInfo> getBrowserData(Context context) {
        Log.i(TAG, "getBrowserData");
        if (context == null) {
            Log.w(TAG, "getBrowserData context is null");
            return null;
        }
        // The empty list is returned only if parsing throws; otherwise whatever Gson yields
        // replaces it.
        List<HispLocalIconInfo> list = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(STYLEUS_TRANS_GATE_SP, Context.MODE_PRIVATE);
        String listJson = preferences.getString(TRANSGATE_BROWSER_KEY, "");
        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // HispLocalIconInfo objects rather than generic maps.
        Type type = new TypeToken<List<HispLocalIconInfo>>() {
        }.getType();
        try {
            list = gson.fromJson(listJson, type);
        } catch (Exception e) {
            Log.e(TAG, "getBrowserData: " + e.getMessage());
        }
        return list;
    }

    /**
     * setBrowserUpdateTimes: 轻应用数据更新次数
     *
     * @param context context
     * @param time    time
     */
    public static void setBrowserUpdateTimes(Context context, int time) {
        Log.i(TAG, "setBrowserUpdateTimes");
        if (context == null) {
            Log.e(TAG, "setUpdateTimes context is null");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(STYLEUS_TRANS_GATE_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(TRANSGATE_BROWSER_UPDATE_TIME_KEY, time);
        edit.apply();
    }

    /**
     * getBrowserUpdateTimes: 轻应用数据获取次数
     *
     * @param context context
     * @param defVal  defVal
     * @return int
     */
    public static int getBrowserUpdateTimes(Context context, int defVal) {
        if (context == null) {
            Log.w(TAG, "getBrowserUpdateTimes context is null");
            return defVal;
        }
        SharedPreferences preferences = context.getSharedPreferences(STYLEUS_TRANS_GATE_SP, Context.MODE_PRIVATE);
        Log.i(TAG, "getBrowserUpdateTimes " + preferences.getInt(TRANSGATE_BROWSER_UPDATE_TIME_KEY, defVal));
        // The value is read twice, once for the log line and once for the return; both reads use
        // the same default.
        return preferences.getInt(TRANSGATE_BROWSER_UPDATE_TIME_KEY, defVal);
    }
}
