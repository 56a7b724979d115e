/*
 * Classifies timestamps against the current date using a default-time-zone Calendar and formats
 * them for display: today as hour and minute, yesterday with a fixed label, and older dates as a
 * full date. The two format methods build on the day tests, checked in the order today, yesterday,
 * earlier.
 */
package cn.cydatix.online.smsapi.app;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具类
 */
class DateUtil {

    /**
     * 判断是否是今天
     */
    public static boolean isSameDay(long timeMillis) {
        Calendar dateNow = Calendar.getInstance();
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(timeMillis);
        // Year plus day of year identifies a calendar day, so the same date one year apart does
        // not match.
        return dateNow.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)
                && dateNow.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断两个时间是否在同一分钟内
     */
    public static boolean isSameMinute(long timeMillis, long timeMillis2) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(timeMillis);
        int year = dateTime.get(Calendar.YEAR);
        int day = dateTime.get(Calendar.DAY_OF_YEAR);
        int hour = dateTime.get(Calendar.HOUR_OF_DAY);
        int mimunte = dateTime.get(Calendar.MINUTE);

        Calendar dateTime2 = Calendar.getInstance();
        dateTime2.setTimeInMillis(timeMillis2);
        int year2 = dateTime2.get(Calendar.YEAR);
        int day2 = dateTime2.get(Calendar.DAY_OF_YEAR);
        int hour2 = dateTime2.get(Calendar.HOUR_OF_DAY);
        int mimunte2 = dateTime2.get(Calendar.MINUTE);
        // Fields are compared, not a time difference: 10:00:59 and 10:01:00 are one second apart
        // yet differ, while 10:00:00 and 10:00:59 match.
        return year == year2 && day == day2 && hour == hour2 && mimunte == mimunte2;
    }

    /**
     * 判断是否是昨天
     */
    public static boolean isYesterday(long timeMillis) {
        Calendar dateNow = Calendar.getInstance();
        // Calendar.add rolls the year too, so on January 1 this yields December 31 of the previous
        // year.
        dateNow.add(Calendar.DAY_OF_YEAR, -1);
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(timeMillis);
        return dateNow.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)
                && dateNow.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 判断是否在昨天之前
     */
    public static boolean isBeforeDay(long timeMillis) {
        Calendar dateNow = Calendar.getInstance();
        dateNow.add(Calendar.DAY_OF_YEAR, -1);
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTimeInMillis(timeMillis);
        return dateTime.get(Calendar.YEAR) < dateNow.get(Calendar.YEAR)
                || dateTime.get(Calendar.DAY_OF_YEAR) < dateNow.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 显示短时间
     */
    public static String formatShortTime(long timeMillis) {
        String format;
        if (isSameDay(timeMillis)) {
            format = "kk:mm";
        } else if (isYesterday(timeMillis)) {
            // For yesterday the label alone is returned with no time, unlike formatFullTime, which
            // appends the hour and minute.
            return "昨天";
        } else if (isBeforeDay(timeMillis)) {
            format = "yyyy/MM/dd";
        } else {
            format = "yyyy/MM/dd";
        }
        CharSequence sequence = DateFormat.format(format, timeMillis);
        return sequence.toString();
    }

    /**
     * 显示完整的时间
     */
    public static String formatFullTime(long timeMillis) {
        String date;
        if (isSameDay(timeMillis)) {
            date = DateFormat.format("kk:mm", timeMillis).toString();
        } else if (isYesterday(timeMillis)) {
            date = "昨天 " + DateFormat.format("kk:mm", timeMillis).toString();
        } else if (isBeforeDay(timeMillis)) {
            // Older dates use SimpleDateFormat with the default locale, giving year, month and day
            // followed by a 24-hour time.
            date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                    .format(timeMillis);
        } else {
            date = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                    .format(timeMillis);
        }
        return date;
    }
}
