/*
 * Static logging helpers that prefix each message with a level word and TAG, then write it to
 * android.util.Log under a caller-given tag. Two flags gate the info and debug levels, while error
 * and warning always log. The flags are read once, at class load, through reflective
 * system-property lookups. The one-argument error and warning overloads take the tag from the
 * calling source file's name via the stack trace.
 */
package com.hihonor.uikit.hnlogger.widget;

import android.text.TextUtils;
import android.util.Log;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * logger for UIKit
 *
 */
public abstract class HnLogger {
    private static final String TAG = "HnLogger_10.0.1.173";

    /**
     * Debug output is on only when the lookup returns exactly "1". Since "1".equals is used, any
     * other result, including null, leaves it off.
     */
    private static final boolean IS_DEBUG_ON = "1".equals(
        HwReflectUtil.callMethod(null, "get",
        new Class[] {String.class, String.class},
        new Object[] {"hn.uikit.debuggable", "0"}, "com.hihonor.android.os.SystemPropertiesEx"));

    /**
     * Info output is on when any of the three lookups matches its string. Property changes after
     * class initialization are not seen, because the result is kept in a static final.
     */
    private static final boolean IS_INFO_ON = "1".equals(
        HwReflectUtil.callMethod(null, "get",
                new Class[] {String.class, String.class},
                new Object[] {"ro.debuggable", "0"}, "com.hihonor.android.os.SystemPropertiesEx"))
        || "3".equals(
        HwReflectUtil.callMethod(null, "get",
                new Class[] {String.class, String.class},
                new Object[] {"ro.logsystem.usertype", "1"}, "com.hihonor.android.os.SystemPropertiesEx"))
        || "5".equals(
        HwReflectUtil.callMethod(null, "get",
                new Class[] {String.class, String.class},
                new Object[] {"ro.logsystem.usertype", "1"}, "com.hihonor.android.os.SystemPropertiesEx"));

    /**
     * 获取接口调用报错日志
     *
     * @param msg 错误信息
     */
    public static void error(String msg) {
        // getFileName must be called directly from this overload, because it reads stack frame 2,
        // which is the caller only at this exact call depth.
        error(getFileName(), msg);
    }

    /**
     * 获取接口调用报错日志
     *
     * @param fileName 文件名
     * @param msg      错误信息
     */
    public static void error(String fileName, String msg) {
        error(fileName, msg, null);
    }

    /**
     * 获取接口调用报错日志
     *
     * @param fileName  文件名
     * @param msg       错误信息
     * @param throwable Throwable
     */
    public static void error(String fileName, String msg, Throwable throwable) {
        // For example, tag "Foo" and msg "failed" give the message "Error " + TAG + " : failed". A
        // null throwable adds no stack trace.
        Log.e(fileName, "Error " + TAG + " : " + msg, throwable);
    }

    /**
     * 获取接口调用异常日志
     *
     * @param msg 错误信息
     */
    public static void warning(String msg) {
        warning(getFileName(), msg);
    }

    /**
     * 获取接口调用异常日志
     *
     * @param fileName 文件名
     * @param msg      错误信息
     */
    public static void warning(String fileName, String msg) {
        Log.w(fileName, "Warning " + TAG + " : " + msg, null);
    }

    /**
     * 获取接口调用信息日志
     *
     * @param fileName 文件名
     * @param msg      日志信息
     */
    public static void info(String fileName, String msg) {
        if (!IS_INFO_ON) {
            return;
        }
        Log.i(fileName, "Info " + TAG + " : " + msg, null);
    }

    /**
     * 获取接口调用详情日志
     *
     * @param fileName 文件名
     * @param msg      日志信息
     */
    public static void debug(String fileName, String msg) {
        if (!IS_DEBUG_ON) {
            return;
        }
        Log.d(fileName, "Debug " + TAG + " : " + msg, null);
    }

    /**
     * 获取文件名称
     *
     * @return 文件名称
     */
    private static String getFileName() {
        StackTraceElement[] throwable = new Throwable().getStackTrace();
        // Frame 0 is getFileName, frame 1 is the one-argument error or warning, and frame 2 is its
        // caller. A shorter stack gives an empty tag.
        if (throwable != null && throwable.length > 2) {
            StackTraceElement currentElement = throwable[2];
            if (currentElement != null) {
                String className = currentElement.getFileName();
                if (TextUtils.isEmpty(className)) {
                    return "";
                }
                // Strips the extension, so "MainActivity.java" becomes "MainActivity". A name
                // without a dot is returned whole.
                int classPoint = className.lastIndexOf(".");
                return classPoint != -1 ? className.substring(0, classPoint) : className;
            }
        }
        return "";
    }

    /**
     * 判断开关状态
     *
     * @return 是否开启开关
     */
    public static boolean isDebug() {
        return IS_DEBUG_ON;
    }
}
