package com.netease.snailread.util;

import android.content.Context;

import java.util.Calendar;

/**
 * Times the server hands out, shown on the device; and the day used to reset the daily reading
 * record.
 */
public class ServerTimeUtil {

    /** "刚刚", "5分钟前", "昨天 08:10" and so on; see DateFormatUtil.formatTimestamp. */
    public static String formatTime(Context context, long timestamp) {
        return DateFormatUtil.formatTimestamp(context, timestamp);
    }

    /** Today as yyyyMMdd, e.g. 20161217. */
    public static int getToday() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
