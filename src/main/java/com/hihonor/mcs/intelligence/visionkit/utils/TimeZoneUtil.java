/*
 * Formats the default time zone's current UTC offset, including any daylight-saving shift in
 * effect now, as a sign plus two hour and two minute digits.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 公共工具
 *
 */
public class TimeZoneUtil {

    private TimeZoneUtil() {}

    /**
     * 获取当前默认时区的偏移
     *
     * @return 例如 +0800
     */
    public static String getTimeZone() {
        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        int offset = tz.getOffset(System.currentTimeMillis());
        // Integer division truncates toward zero, so UTC-5:30 (-19800000 ms) gives hour -5 and
        // minute -30, both negated below into -0530; +8 h gives +0800.
        int hour = offset / (1000 * 60 * 60) % 24;
        int minute = offset / (1000 * 60) % 60;

        String diffStr;
        if (hour >= 0) {
            diffStr = "+";
        } else {
            diffStr = "-";
            minute = -minute;
            hour = -hour;
        }
        diffStr += String.format(Locale.ROOT, "%02d", hour) + String.format(Locale.ROOT, "%02d", minute);
        return diffStr;
    }

}
