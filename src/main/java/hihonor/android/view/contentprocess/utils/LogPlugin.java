package hihonor.android.view.contentprocess.utils;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

/**
 * 日志插件，用于打印各种类型日志
 */
public class LogPlugin {
    /**
     * Read once at class load. Only usertype 3 or 5 enables logging, and an unset property
     * defaults to 1, which disables it. When disabled, every level is dropped, errors included.
     */
    private static final boolean DEBUG_HN =
            (SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 3) ||
            (SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 5);

    /**
     * 打印错误日志
     *
     * @param tag tag.
     * @param info 打印内容.
     */
    public static void error(String tag, String info) {
        if (DEBUG_HN) {
            Log.e(tag, info);
        }
    }

    /**
     * 打印错误日志
     *
     * @param tag 标签
     * @param info 错误描述
     * @param throwable Throwable对象
     */
    public static void error(String tag, String info, Throwable throwable) {
        if (DEBUG_HN) {
            Log.e(tag, info, throwable);
        }
    }

    /**
     * 打印警告日志
     *
     * @param tag tag.
     * @param info 打印内容.
     */
    public static void warn(String tag, String info) {
        if (DEBUG_HN) {
            Log.w(tag, info);
        }
    }

    /**
     * 打印debug日志
     *
     * @param tag tag.
     * @param info 打印内容.
     */
    public static void debug(String tag, String info) {
        if (DEBUG_HN) {
            Log.d(tag, info);
        }
    }

    /**
     * 打印info日志
     *
     * @param tag tag.
     * @param info 打印内容.
     */
    public static void info(String tag, String info) {
        if (DEBUG_HN) {
            Log.i(tag, info);
        }
    }
}
