/*
 * Keeps typed values and use counters in a single "statistics" preference file. getValueFromSp and
 * setValueFromSp choose the getter or setter from the runtime type of the default or of the value,
 * supporting Integer, Boolean, Long and String. statisticsUseCount chains the two: it reads a
 * count with an Integer default, adds one and writes the result back synchronously with commit().
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用次数统计类
 */
public abstract class Statistics {
    /**
     * TAG
     */
    private static final String TAG = "Statistics";

    /**
     * SHARED_PREFERENCE_NAME
     */
    private static final String SHARED_PREFERENCE_NAME = "statistics";

    /**
     * getValueFromSp: 从Sp获取value
     *
     * @param context         context
     * @param defualeUseCount defualeUseCount
     * @param key             key
     * @return value
     */
    public static Object getValueFromSp(Context context, Object defualeUseCount, String key) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        Object useeCount = null;
        // Any other default type leaves useeCount null, and null is what the caller receives.
        if (sharedPreferences != null) {
            if (defualeUseCount instanceof Integer) {
                useeCount = sharedPreferences.getInt(key, (int) defualeUseCount);
            } else if (defualeUseCount instanceof Boolean) {
                useeCount = sharedPreferences.getBoolean(key, (boolean) defualeUseCount);
            } else if (defualeUseCount instanceof Long) {
                useeCount = sharedPreferences.getLong(key, (long) defualeUseCount);
            } else if (defualeUseCount instanceof String) {
                useeCount = sharedPreferences.getString(key, (String) defualeUseCount);
            }
        }
        Log.i(TAG, "getValueFromSp success useCount:" + useeCount);
        return useeCount;
    }

    /**
     * setValueFromSp: 存储value 到sp 中
     *
     * @param context context
     * @param key     key
     * @param value   value
     */
    public static void setValueFromSp(Context context, String key, Object value) {
        SharedPreferences sharedPreferences =
            context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.e(TAG, "sharedPreferences is null");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            // A value of any other type adds nothing to the editor, but commit() still runs and
            // the success is logged.
            if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
            // commit() writes synchronously and reports the outcome, unlike apply(), so the log
            // can show whether the write reached storage.
            if (editor.commit()) {
                Log.i(TAG, "saveIntentToSp success " + value);
            } else {
                Log.e(TAG, "saveIntentToSp fail");
            }
        }
    }

    /**
     * statisticsUseCount：统计使用次数并存入sp中
     *
     * @param context context
     * @param key     key
     */
    public static void statisticsUseCount(Context context, String key) {
        // The Integer default 0 makes getValueFromSp use getInt, so a missing key reads as 0.
        Object useCount = getValueFromSp(context, 0, key);
        // A null or non-Integer result is treated as 0, so the first call stores 1; a stored 4
        // becomes 5.
        if (!(useCount instanceof Integer)) {
            useCount = 0;
        }
        setValueFromSp(context, key, (Integer) useCount + 1);
    }
}
