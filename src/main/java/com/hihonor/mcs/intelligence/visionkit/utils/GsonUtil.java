package com.hihonor.mcs.intelligence.visionkit.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * GsonUtil util
 *
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";

    private GsonUtil() {
    }

    /**
     * fromJson
     *
     * @param <T> template hold type
     * @param clazz class
     * @return t Object
     */
    public static <T> Optional<T> fromJson(String json, Class<T> clazz) {
        // Null or empty JSON and a null class both give an empty Optional without calling Gson, so
        // callers never receive null.
        if (TextUtils.isEmpty(json) || clazz == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> t = Optional.empty();
        try {
            // Gson can return null, for example for the JSON literal null; ofNullable turns that
            // into an empty Optional.
            t = Optional.ofNullable(getInstance().fromJson(json, clazz));
        } catch (JsonSyntaxException e) {
            VisionLog.error(TAG, "fromJson fail:" + e.getMessage());
        }
        return t;
    }

    /**
     * fromJson
     *
     * @param <T> template hold type
     * @param type type
     * @return t object
     */
    public static <T> Optional<T> fromJson(String json, Type type) {
        // Same contract as the Class overload; use this one for generic types such as a
        // parameterized list.
        if (TextUtils.isEmpty(json) || type == null) {
            VisionLog.error(TAG, "Failed to parse json, invalid parameter");
            return Optional.empty();
        }
        Optional<T> t = Optional.empty();
        try {
            t = Optional.ofNullable(getInstance().fromJson(json, type));
        } catch (JsonSyntaxException e) {
            VisionLog.error(TAG, "fromJson fail:" + e.getMessage());
        }
        return t;
    }

    /**
     * get gson instance
     *
     * @return Gson instance
     */
    public static Gson getInstance() {
        return GsonHolder.INSTANCE;
    }

    /**
     * byte data to object
     *
     * @param data bytes
     * @param clazz Class
     * @param <T> dest object
     * @return Object
     */
    public static <T> Optional<T> toObject(byte[] data, Class<T> clazz) {
        if (data == null || data.length == 0) {
            VisionLog.error(TAG, "param is illegal");
            return Optional.empty();
        }
        // Decoded as UTF-8 to match the encoding used by toBytes.
        String str = new String(data, StandardCharsets.UTF_8);
        return fromJson(str, clazz);
    }

    /**
     * toBytes
     *
     * @param t object
     * @param <T> template object
     * @return byte list
     */
    public static <T> Optional<byte[]> toBytes(T t) {
        if (t == null) {
            return Optional.empty();
        }
        String json = toJson(t);
        // An empty string is treated as a failed conversion.
        if (TextUtils.isEmpty(json)) {
            return Optional.empty();
        }
        return Optional.of(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * toJson
     *
     * @param t object
     * @param <T> template object
     * @return json string
     */
    public static <T> String toJson(T t) {
        return getInstance().toJson(t);
    }

    /**
     * toJson
     *
     * @param t object
     * @param clazz Class
     * @param <T> template object
     * @return json string
     */
    public static <T> String toJson(T t, Type clazz) {
        return getInstance().toJson(t, clazz);
    }

    /**
     * Holder idiom: the shared Gson is built on the first getInstance call, and class
     * initialisation ensures it is built once even across threads.
     */
    private static class GsonHolder {
        private static final Gson INSTANCE = new Gson();
    }
}
