/*
 * Formats timestamps for the message list and the message view, and compares them by calendar day
 * and minute. formatDateShort and formatDateTime test today, then yesterday, then older dates, so
 * the first matching case wins.
 */
package cn.melvera.xin.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
  public static String formatDate(long time, String format) {
    // A time of zero or less formats the current moment instead.
    Date date = time > 0 ? new Date(time) : new Date();
    return new SimpleDateFormat(format).format(date);
  }

  public static int daysBetween(long startTime, long endTime) {
    int daysBetween = -1;
    try {
      // Integer division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1. A
      // quotient beyond int range makes parseInt throw, and the -1 default is returned.
      daysBetween = Integer.parseInt(String.valueOf((endTime - startTime) / (1000 * 60 * 60 * 24)));
    } catch (Exception ignored) {
    }
    return daysBetween;
  }

  public static int hoursBetween(long startTime, long endTime) {
    int hoursBetween = -1;
    try {
      // Truncates per hour the same way: 90 minutes gives 1.
      hoursBetween = Integer.parseInt(String.valueOf((endTime - startTime) / (1000 * 60 * 60)));
    } catch (Exception ignored) {
    }
    return hoursBetween;
  }

  // All checks below use calendar fields in the default time zone and locale.
  // 判断时间戳是不是当天
  public static boolean isToday(long stamp) {
    Calendar refCal = Calendar.getInstance();
    Calendar stampCal = Calendar.getInstance();
    stampCal.setTimeInMillis(stamp);

    // 是否是同一天: 执行用年份 + 第几天 来判断
    return (refCal.get(Calendar.YEAR) == stampCal.get(Calendar.YEAR)) &&
        (refCal.get(Calendar.DAY_OF_YEAR) == stampCal.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * Seconds and milliseconds are ignored: 10:15:02 and 10:15:59 match, but 10:15:59 and 10:16:00
   * do not.
   */
  public static boolean isSameMinute(long stamp1, long stamp2) {
    Calendar stampCal1 = Calendar.getInstance();
    stampCal1.setTimeInMillis(stamp1);
    int year1 = stampCal1.get(Calendar.YEAR);
    int dayOfYear1 = stampCal1.get(Calendar.DAY_OF_YEAR);
    int hourOfDay1 = stampCal1.get(Calendar.HOUR_OF_DAY);
    int minute1 = stampCal1.get(Calendar.MINUTE);

    Calendar stampCal2 = Calendar.getInstance();
    stampCal2.setTimeInMillis(stamp2);
    int year2 = stampCal2.get(Calendar.YEAR);
    int dayOfYear2 = stampCal2.get(Calendar.DAY_OF_YEAR);
    int hourOfDay2 = stampCal2.get(Calendar.HOUR_OF_DAY);
    int minute2 = stampCal2.get(Calendar.MINUTE);

    // 是否是同一分钟: 用年份 + 第几天 + 小时 + 分钟 来判断
    return year1 == year2
        && dayOfYear1 == dayOfYear2
        && hourOfDay1 == hourOfDay2
        && minute1 == minute2;
  }

  public static boolean isYesterday(long stamp) {
    Calendar refCal = Calendar.getInstance();
    // Calendar.add rolls across the year boundary, so on January 1 this becomes December 31 of the
    // previous year.
    refCal.add(Calendar.DAY_OF_YEAR, -1); // 回到前一天

    Calendar stampCal = Calendar.getInstance();
    stampCal.setTimeInMillis(stamp);

    return refCal.get(Calendar.YEAR) == stampCal.get(Calendar.YEAR)
        && refCal.get(Calendar.DAY_OF_YEAR) == stampCal.get(Calendar.DAY_OF_YEAR);
  }

  public static boolean isBeforeToday(long stamp) {
    Calendar refCal = Calendar.getInstance();
    refCal.add(Calendar.DAY_OF_YEAR, -1); // 回到前一天

    Calendar stampCal = Calendar.getInstance();
    stampCal.setTimeInMillis(stamp);

    // True for any stamp on or before yesterday's date, yesterday included, which is why callers
    // test isYesterday first.
    return stampCal.get(Calendar.YEAR) < refCal.get(Calendar.YEAR)
        || (stampCal.get(Calendar.YEAR) == refCal.get(Calendar.YEAR)
        && stampCal.get(Calendar.DAY_OF_YEAR) <= refCal.get(Calendar.DAY_OF_YEAR));
  }

  /**
   * 在消息列表中使用, 显示短信的时间
   */
  public static String formatDateShort(long stamp) {
    String formatString;
    if (isToday(stamp)) {
      formatString = "kk:mm";
    } else if (isYesterday(stamp)) {
      // Yesterday shows a fixed label with no time.
      return "昨天";
    } else if (isBeforeToday(stamp)) {
      formatString = "yyyy/MM/dd";
    } else {
      // Dates after today land here and use the same pattern as older dates.
      formatString = "yyyy/MM/dd";
    }

    return DateFormat.format(formatString, stamp).toString();
  }

  /**
   * 在消息中使用, 显示消息中的时间
   */
  public static String formatDateTime(long stamp) {
    if (isToday(stamp)) {
      return DateFormat.format("kk:mm", stamp).toString();
    } else if (isYesterday(stamp)) {
      return "昨天 " + DateFormat.format("kk:mm", stamp).toString();
    } else if (isBeforeToday(stamp)) {
      // Older dates get the full date with a 24-hour time in the default locale.
      return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(stamp);
    } else {
      return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(stamp);
    }

  }
}
