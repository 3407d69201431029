/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a label that starts with a string resource and
 * describes how long ago it was: seconds, minutes, today, yesterday, two days ago, or a date.
 * getShowTime picks the case, and getDateString formats the time-only labels. It returns an empty
 * string for empty or unsuitable input and when parsing fails.
 */
package com.hz.jrsm.kbzl.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.hz.jrsm.kbzl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * @param locateTime   格式 2017-06-14 13:22:24
     */
    public static String getShowTime(Context context, String locateTime) {
        String showTime = "";
        // A quick check: the text must contain both a space and a colon before a parse is tried.
        if (TextUtils.isEmpty(locateTime) || !locateTime.contains(" ") || !locateTime.contains(":"))
            return showTime;
        try {
            Calendar nowTime = Calendar.getInstance();
            Date nowDate = new Date(System.currentTimeMillis());
            nowTime.setTime(nowDate);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // Parsed in the device's default time zone, the same one used by the Calendar objects.
            Date date = dateFormat.parse(locateTime);
            cal.setTime(date);

            // For a future time only the time part is shown, for example "2017-06-14 13:22:24"
            // gives the prefix plus "13:22:24".
            if (date.getTime() > nowDate.getTime()){
                showTime = context.getString(R.string.refresh_from)  + dateFormat.format(date).split(" ")[1];
            } else {
                if (cal.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {                         //判断同年
                    // The day difference is computed only within the same year. Future times were
                    // already handled, so it is never negative, and dates across a year boundary
                    // fall to the full-date branch.
                    int difDays = nowTime.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);//相差天数
                    if (difDays == 0) {
                        long difSec = (nowDate.getTime() - date.getTime())/1000;
                        // For example, 45 s gives the prefix plus 45 and the seconds suffix, and
                        // 600 s gives 10 and the minutes suffix. Integer division truncates, so
                        // 900 s shows 15, and from 901 s the time of day is shown instead.
                        if (difSec < 60) {
                            showTime = context.getString(R.string.refresh_from) + difSec + context.getString(R.string.refresh_from_inner_sec);
                        } else if (difSec >= 60 && difSec <= 900) {
                            showTime = context.getString(R.string.refresh_from) + difSec/60 + context.getString(R.string.refresh_from_inner_min);
                        } else {
                            showTime = getDateString(context, date, R.string.refresh_from, false);
                        }
                    } else if (difDays == 1) {
                        showTime = getDateString(context, date, R.string.refresh_from_yestoday, false);
                    } else if (difDays == 2) {
                        showTime = getDateString(context, date, R.string.refresh_from_two_days_ago, false);
                    } else {
                        // Three or more days ago in the same year shows the month, day and time
                        // without the year.
                        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                        showTime = context.getString(R.string.refresh_from) + df.format(date);
                    }
                } else{
                    // A different year shows the full date without seconds.
                    SimpleDateFormat dfYear = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    showTime = context.getString(R.string.refresh_from) + dfYear.format(date);
                }
            }
        } catch (ParseException e) {
            // On a parse error showTime is still empty, so an empty string is returned.
            e.printStackTrace();
        }
        return showTime;
    }

    @NonNull
    private static String getDateString(Context context, Date date, int resId, boolean isFromRerord) {
        SimpleDateFormat df;
        if (isFromRerord) {
            df = new SimpleDateFormat("HH:mm:ss");
        } else {
            df = new SimpleDateFormat("HH:mm");
        }
        return context.getString(resId) + df.format(date);
    }
}
