/*
 * Converts epoch milliseconds to text and back with one fixed pattern, in the default time zone
 * and locale.
 */
package cn.zalvotec.msg.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getStringFromLong(long time) {
        // A new formatter is built on every call, so no formatter state is shared between threads.
        return new SimpleDateFormat(FORMAT).format(new Date(time));
    }

    /** 解析失败时为 0 */
    public static long getLongFromString(String time) {
        try {
            return new SimpleDateFormat(FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
