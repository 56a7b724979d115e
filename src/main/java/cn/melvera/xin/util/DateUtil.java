package cn.melvera.xin.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
  public static String formatDate(long time, String format) {
    // A zero or negative time formats the current moment.
    Date date = time > 0 ? new Date(time) : new Date();
    return new SimpleDateFormat(format).format(date);
  }

  public static int daysBetween(long startTime, long endTime) {
    int daysBetween = -1;
    try {
      // Division truncates toward zero, so 1.9 days gives 1. Returns -1 only when the result
      // exceeds int range.
      daysBetween = Integer.parseInt(String.valueOf((endTime - startTime) / (1000 * 60 * 60 * 24)));
    } catch (Exception ignored) {
    }
    return daysBetween;
  }

  public static int hoursBetween(long startTime, long endTime) {
    int hoursBetween = -1;
    try {
      hoursBetween = Integer.parseInt(String.valueOf((endTime - startTime) / (1000 * 60 * 60)));
    } catch (Exception ignored) {
    }
    return hoursBetween;
  }
}
