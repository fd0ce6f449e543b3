package com.hihonor.hntransgate.utils;

import java.lang.reflect.Field;
import java.util.Locale;

public abstract class Log {
    private static final String TAG = "HnTransGate";

    /**
     * These defaults stand if the reflective field lookup below fails: info logging stays on and
     * debug logging stays off.
     */
    private static boolean sIsHwInfo = true;

    private static boolean sIsHwModuleDebug = true;

    private static boolean sIsHwDebug;

    // reusable per-thread buffer for log contents
    private static final ThreadLocal<StringBuilder> BUILDER_BUFFER = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(10);
        }
    };

    private static boolean sIsDevelop = false;

    static {
        // All three getField calls run before any assignment, so NoSuchFieldException on a
        // platform lacking these fields leaves every flag at its default.
        try {
            Field isHwDebugField = android.util.Log.class.getField("HWLog");
            Field isHwModuleDebugField = android.util.Log.class.getField("HWModuleLog");
            Field isHwInfoField = android.util.Log.class.getField("HWINFO");
            sIsHwModuleDebug = isHwModuleDebugField.getBoolean(null);
            boolean isHwDebug = isHwDebugField.getBoolean(null);
            boolean isHwInfo = isHwInfoField.getBoolean(null);
            // Debug is on when the develop flag or HWLog is set, or when module logging is on and
            // the tag is loggable at DEBUG.
            sIsHwDebug = (sIsDevelop || isHwDebug || (sIsHwModuleDebug && android.util.Log.isLoggable(TAG, android.util.Log.DEBUG)));
            sIsHwInfo = (isHwInfo || (sIsHwModuleDebug && android.util.Log.isLoggable(TAG, android.util.Log.INFO)));
        } catch (IllegalArgumentException e) {
            android.util.Log.e(TAG, "error:getLogField--IllegalArgumentException");
        } catch (IllegalAccessException e) {
            android.util.Log.e(TAG, "error:getLogField--IllegalAccessException");
        } catch (NoSuchFieldException e) {
            android.util.Log.e(TAG, "error:getLogField--NoSuchFieldException");
        }
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     *
     * @param msg            - The message you would like logged.
     * @param loggingContent - Additional content appended to the message
     */
    public static void d(String msg, Object... loggingContent) {
        if (sIsHwDebug) {
            android.util.Log.d(TAG, msg + " " + buildLogContents(loggingContent));
        }
    }

    /**
     * Send a {@link android.util.Log#INFO} log message.
     *
     * @param msg            - The message you would like logged.
     * @param loggingContent - Additional content appended to the message
     */
    public static void i(String msg, Object... loggingContent) {
        if (sIsHwInfo) {
            android.util.Log.i(TAG, msg + " " + buildLogContents(loggingContent));
        }
    }

    /**
     * Send a {@link android.util.Log#INFO} log message.
     *
     * @param msg            - The message you would like logged.
     * @param loggingContent - Additional content appended to the message
     */
    public static void iForRelease(String msg, Object... loggingContent) {
        // Logs regardless of sIsHwInfo.
        android.util.Log.i(TAG, msg + " " + buildLogContents(loggingContent));
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     *
     * @param msg            - The message you would like logged.
     * @param loggingContent - Additional content appended to the message
     */
    public static void w(String msg, String loggingContent) {
        android.util.Log.w(TAG, msg + " " + loggingContent);
    }

    /**
     * Send an error message, logged at {@link android.util.Log#WARN} level.
     *
     * @param msg            - The message you would like logged.
     * @param loggingContent - Additional content appended to the message
     */
    public static void e(String msg, String loggingContent) {
        // Logs at WARN, not ERROR, as the javadoc states.
        android.util.Log.w(TAG, msg + " " + loggingContent);
    }

    private static StringBuilder getClearedBuffer() {
        StringBuilder builder = BUILDER_BUFFER.get();
        if (builder != null) {
            // Cleared before reuse so text from the previous call on this thread does not carry
            // over.
            builder.setLength(0);
        }
        return builder;
    }

    /**
     * Empty or null varargs give "NULL", so i("x") prints "x NULL".
     */
    private static String buildLogContents(Object... loggingContent) {
        if (loggingContent == null || loggingContent.length == 0) {
            return "NULL";
        }
        StringBuilder contentBuilder = getClearedBuffer();
        if (contentBuilder == null) {
            return "NULL";
        }
        for (Object obj : loggingContent) {
            contentBuilder.append(obj);
        }

        String lineSeparator = System.lineSeparator();
        // The separator is wrapped in a regex character class, so each of its characters becomes
        // "-"; "\r\n" would become "--". This keeps a multi-line argument on one log line.
        String target = String.format(Locale.ROOT, "[%s]", lineSeparator);
        return contentBuilder.toString().replaceAll(target, "-");
    }

}
