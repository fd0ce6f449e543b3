/*
 * Static helpers for the updater SDK: size and unit formatting, reads of meta-data and JSON that
 * give a default instead of throwing, checks on the installed market and system updater, a click
 * debounce and a jump to the market's detail page. The market and version checks go through
 * getMetaDataInt and getMetaDataFloat. isFastClickWithin holds the only mutable shared state,
 * guarded by the class lock.
 */
package com.dorbebex.updater.upsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.net.Uri;
import android.os.SystemClock;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public abstract class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * float像素转换
     *
     * @param context context
     * @param dp      像素
     * @return 像素
     */
    public static float dpToPx(Context context, float dp) {
        // Uses the application context's display metrics, so at density 2.75, 8 dp gives 22 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getApplicationContext().getResources().getDisplayMetrics());
        return px;
    }

    /**
     * 解析MetaData中的float值
     *
     * @param context context
     * @param pkg     包名
     * @param key     key
     * @return value
     */
    public static float getMetaDataFloat(Context context, String pkg, String key) {
        float res = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // A missing package, or one whose metaData is null, throws into the catch.
            // Bundle.getFloat gives 0 for a missing or non-float key, so every failure yields 0.
            res = appInfo.metaData.getFloat(key);
        } catch (Throwable e) {
            AppLog.info(TAG, "getFloatData error", e);
        }
        return res;
    }

    /**
     * 读取META_DATA Int类型值
     *
     * @param context context
     * @param pkg     包名
     * @param key     key
     * @param defVal  default value
     * @return int value
     */
    public static int getMetaDataInt(Context context, String pkg, String key, int defVal) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            // A missing key, or one stored with another type, gives defVal from the Bundle, and a
            // missing package reaches the catch and also gives defVal.
            return appInfo.metaData.getInt(key, defVal);
        } catch (Throwable e) {
            AppLog.info(TAG, "getIntData error", e);
        }
        return defVal;
    }

    /**
     * 获取文件大小展示文案
     *
     * @param context context
     * @param size    文件大小
     * @return 展示文案
     */
    public static String formatFileSize(Context context, long size) {
        String res = Formatter.formatFileSize(context.getApplicationContext(), size);
        return res;
    }

    /**
     * 适配RTL
     *
     * @param context context
     * @param str     原始字符串
     * @return 适配后的字符串
     */
    public static String unicodeWrapIfRtl(Context context, String str) {
        try {
            // The first locale of the configuration decides the text direction.
            int readDir = TextUtils.getLayoutDirectionFromLocale(context.getApplicationContext()
                    .getResources().getConfiguration().getLocales().get(0));
            if (readDir == View.LAYOUT_DIRECTION_RTL) {
                // Wraps the text in Unicode direction marks so it keeps its order inside
                // right-to-left text. Any failure returns str unchanged.
                return BidiFormatter.getInstance(true).unicodeWrap(str);
            }
        } catch (Throwable e) {
            AppLog.error(TAG, "unicodeWrap() error=" + e);
        }
        return str;
    }

    /**
     * Long类型大小转显示文本
     *
     * @param value value
     * @return 显示文本
     */
    public static String formatSize(Long value) {
        String pattern = "#0.00";
        // The unit uses the same 1 GiB bound as the division below, so the number and its unit
        // always agree.
        String unit = value < 1024 * 1024 * 1024F ? "%s MB" : "%s GB";

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        NumberFormat mDoubleFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        float mean;
        String formatString;
        // Anything under 10 KiB shows as "0.01 MB", so tiny sizes never read "0.00 MB". For
        // example, 5,242,880 bytes gives "5.00 MB" and 2,147,483,648 gives "2.00 GB".
        if (value < 10 * 1024) {
            formatString = "0.01";
        } else {
            if (value < 1024 * 1024 * 1024F) {
                mean = value / (1024 * 1024F);
            } else {
                mean = value / (1024 * 1024 * 1024F);
            }
            formatString = mDoubleFormat.format(mean);
        }

        String res = String.format(Locale.getDefault(), unit, formatString);
        return res;
    }

    /**
     * 设置圆角
     *
     * @param view   待设置的view
     * @param radius 圆角弧度
     */
    public static void setRoundCorner(View view, final int radius) {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the moment the outline is requested, so the corners
                // match its current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        };
        view.setOutlineProvider(viewOutlineProvider);
        // Clips the view's drawing to the rounded shape.
        view.setClipToOutline(true);
    }

    /**
     * quiet close
     *
     * @param closeable closeable
     */
    public static void closeQuietly(AutoCloseable closeable) {
        // A null is ignored, and a failing close is logged without its exception and not rethrown.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            AppLog.error(TAG, "closeable close error");
        }
    }

    /**
     * Shared by all callers; the debounce remembers only the last view clicked and when.
     */
    private static long lastClickTime;
    private static int lastClickId = -1;

    /**
     * 防止多次点击
     *
     * @param viewId viewId，根据不同viewId分别判断
     * @return true：重复点击
     */
    public static boolean isFastClick(int viewId) {
        return isFastClickWithin(viewId, 1000);
    }

    /**
     * 防止多次点击
     *
     * @param viewId     viewId，根据不同viewId分别判断
     * @param intervalMs 判定间隔，单位毫秒
     * @return true： 重复点击
     */
    public static synchronized boolean isFastClickWithin(int viewId, final long intervalMs) {
        boolean fastClick = false;
        // uptimeMillis does not jump with wall-clock changes.
        long cur = SystemClock.uptimeMillis();
        long oldValue = lastClickTime;

        // Only a repeat of the same view counts, and oldValue > 0 keeps the first call ever from
        // counting. With a 1000 ms interval, view 5 clicked at 1000 and again at 1500 is fast; at
        // 2600 it is not, since the 1500 click moved the stamp.
        if (lastClickId == viewId && oldValue > 0 && cur - oldValue < intervalMs) {
            fastClick = true;
        }
        // Every call moves the stamp, even a fast one, so tapping the same view every 800 ms stays
        // fast.
        lastClickTime = cur;
        lastClickId = viewId;
        return fastClick;
    }

    /**
     * 当前版本是否支持升级6.0能力
     *
     * @param context context
     * @return true：支持
     */
    public static boolean isSupportVersion6(Context context) {
        // Reads the system updater's declared version; when it is absent the value is 0 and all
        // three version checks are false.
        return getMetaDataFloat(context, "com.hihonor.systemappsupdater", "update_support_version") >= 6.0F;
    }

    /**
     * 跳转至市场详情页
     *
     * @param context 上下文
     * @param appId   appId
     * @param appName 应用名称
     * @param channel 渠道号
     * @return true：跳转市场成功
     */
    public static boolean trySkipToMarketDetail(Context context, String appId, String appName, String channel) {
        AppLog.warn(TAG, "trySkipAppMarketDetail context:" + context);
        if (!isMarketInstalled(context)) {
            return false;
        }
        try {
            // appId, appName and channel are URL-encoded, while the caller's package name goes in
            // as is. Appending "" turns any channel value into a string before encoding.
            String uriString = String.format(
                    "market://details?id=%1$s&appName=%2$s&caller=%3$s&channel=%4$s&sceneType=0401&launch_type=3&downloadType=3",
                    Uri.encode(appId), Uri.encode(appName), context.getPackageName(), Uri.encode(channel + ""));
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector and setting the package leaves only the market's
            // activities to handle the link.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setPackage("com.hihonor.appmarket");
            // A context that is not an Activity, or one that is finishing, cannot host the new
            // screen in its task, so a new task is requested.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            // Any failure, such as no activity resolving the intent, returns false.
            AppLog.debug(TAG, "trySkipAppMarketDetail() error" + e);
            return false;
        }
        return true;
    }

    /**
     * 从json中获取int值
     *
     * @param jsonObject json对象
     * @param key        key
     * @return value
     */
    public static int getJsonInt(JSONObject jsonObject, String key) {
        try {
            // org.json's getInt also converts numeric strings and truncates doubles. A missing
            // key, a non-number or a null object gives 0.
            return jsonObject.getInt(key);
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * 应用市场是否支持升级SDK
     *
     * @param context context
     * @return true：支持
     */
    public static boolean isMarketSdkSupported(Context context) {
        // True only when the market declares update_sdk of at least 1; a missing key gives 0 and
        // so false.
        return getMetaDataInt(context, "com.hihonor.appmarket", "update_sdk", 0) >= 1.0F;
    }

    public static boolean isMarketInstalled(Context context) {
        // Any non-null package info counts as installed, and the version is only logged.
        PackageInfo packageInfo = AppUtils.getPackageInfo2(context, "com.hihonor.appmarket");
        if (packageInfo != null) {
            AppLog.warn(TAG, "market version:" + packageInfo.getLongVersionCode());
            return true;
        }
        return false;
    }

    /**
     * 获取json中的long值
     *
     * @param jsonObject json对象
     * @param key        key
     * @return json中long值
     */
    public static long getJsonLong(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getLong(key);
        } catch (Throwable e) {
        }
        return 0;
    }

    public static boolean isStoppedByUser2(Context context) {
        try {
            // Throws when the system updater is not installed, which the catch turns into false.
            int applicationEnabledSetting = context.getPackageManager()
                    .getApplicationEnabledSetting("com.hihonor.systemappsupdater");
            // True only for a package the user disabled; other disabled states return false.
            return applicationEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ? true : false;
        } catch (Throwable e) {
            AppLog.error(TAG, "isStoppedByUser() error " + e);
        }
        return false;
    }

    /**
     * 获取json中的String值
     *
     * @param jsonObject json对象
     * @param key        key
     * @return json中String值
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        try {
            // org.json's getString returns non-string values as their text; a missing key or a
            // null object gives null.
            return jsonObject.getString(key);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 当前版本是否支持升级4.0能力
     *
     * @param context context
     * @return true：支持
     */
    public static boolean isSupportVersion4(Context context) {
        return getMetaDataFloat(context, "com.hihonor.systemappsupdater", "update_support_version")
                >= 4.0F;
    }

    /**
     * 当前版本是否支持升级2.0能力
     *
     * @param context context
     * @return true：支持
     */
    public static boolean isSupportVersion2(Context context) {
        // Same read as the other version checks, so a declared 4.5 passes both this check and
        // isSupportVersion4.
        return getMetaDataFloat(context, "com.hihonor.systemappsupdater", "update_support_version")
                >= 2.0F;
    }
}
