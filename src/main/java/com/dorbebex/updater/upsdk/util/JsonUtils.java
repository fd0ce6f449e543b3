/*
 * Static reads from a JSONObject in two styles. The reads without a default delegate to
 * CommonUtils, which catches every failure and gives 0 or null. The reads with a default, and the
 * boolean, object and array reads, use org.json's opt methods.
 */
package com.dorbebex.updater.upsdk.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient JSON reads: a missing key or a wrong type gives the default instead of an exception.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Both string names do the same read, and a missing key gives null.
     */
    public static String getString(JSONObject jsonObject, String key) {
        return CommonUtils.getJsonString(jsonObject, key);
    }

    public static String getJsonString(JSONObject jsonObject, String key) {
        return CommonUtils.getJsonString(jsonObject, key);
    }

    public static long getLong(JSONObject jsonObject, String key) {
        return CommonUtils.getJsonLong(jsonObject, key);
    }

    public static long getJsonLong(JSONObject jsonObject, String key) {
        return CommonUtils.getJsonLong(jsonObject, key);
    }

    /**
     * The opt reads call the object directly, so jsonObject must not be null here, unlike the
     * delegating reads.
     */
    public static long getLong(JSONObject jsonObject, String key, long defVal) {
        return jsonObject.optLong(key, defVal);
    }

    public static int getInt(JSONObject jsonObject, String key, int defVal) {
        return jsonObject.optInt(key, defVal);
    }

    /**
     * Gives false when the key is missing or its value is not a boolean or a "true"/"false"
     * string.
     */
    public static boolean getJsonBoolean(JSONObject jsonObject, String key) {
        return jsonObject.optBoolean(key);
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        return jsonObject.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        return jsonObject.optJSONArray(key);
    }
}
