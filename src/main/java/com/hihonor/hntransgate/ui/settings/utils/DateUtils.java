/*
 * Date helpers for two jobs. The first rewrites a fixed slash-separated date in the device
 * locale's medium style. The second reads the last dialog display time from stored preferences and
 * decides whether enough whole days have passed to show the dialog again. That time is written
 * under the same key by DialogUtils.showDialog.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.Statistics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 时间工具类
 */
public abstract class DateUtils {
    /**
     * 获取隐私政策本地时间
     *
     * @param originalDate originalDate
     * @return 返回本地时间
     */
    public static String getPrivacyLocalDate(String originalDate) {
        if (TextUtils.isEmpty(originalDate)) {
            Log.w("DateUtils", "getPrivacyLocalDate originalDate is null");
            return "";
        }
        String localDate = "";
        try {
            // The input must be year/month/day separated by slashes. Text that fails to parse is
            // logged, and an empty string is returned.
            SimpleDateFormat originalSdf = new SimpleDateFormat("yyyy/MM/dd");
            Date date = originalSdf.parse(originalDate);
            // MEDIUM style follows the default locale, so the output text changes with the device
            // language.
            DateFormat locatedDataFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            localDate = locatedDataFormat.format(date);
        } catch (ParseException e) {
            Log.e("DateUtils", "parse time fail: " + e.getMessage());
        }
        return localDate;
    }

    /**
     * isShowDialogForTime
     *
     * @param context context
     * @return 满足30天之后应该显示弹窗返回true，其他返回false
     */
    public static boolean isShowDialogForTime(Context context) {
        if (null != context) {
            // Defaults to 0 when nothing is stored, which counts as never shown and returns true.
            Object lastShowTimeObj = Statistics.getValueFromSp(context, 0L, "last_show_time");
            if (lastShowTimeObj instanceof Long) {
                Long lastShowTime = (Long) lastShowTimeObj;
                if (lastShowTime == 0L) {
                    return true;
                }
                Date lastShowTimeDate = new Date(lastShowTime);
                // 获取当前时间
                Date currentTime = new Date(System.currentTimeMillis());
                // 时间差值
                long diff = currentTime.getTime() - lastShowTimeDate.getTime();
                // 天数差值
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                // Days are truncated, so 30 days and 23 hours gives 30 and returns false; the
                // dialog needs at least 31 whole days.
                if (days > 30) {
                    return true;
                }
            }
        }
        // A null context or a stored value that is not a Long also gives false.
        return false;
    }

}
