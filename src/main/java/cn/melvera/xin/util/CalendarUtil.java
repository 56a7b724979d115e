/*
 * Opens the calendar app with a new event starting now. addCalendarEvent first tries the
 * ACTION_INSERT intent from insertCalendarEvent. If no activity handles it, the ACTION_EDIT intent
 * from buildEditEventIntent is tried; any other failure shows a toast.
 */
package cn.melvera.xin.util;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.Toast;

public class CalendarUtil {

  public static Intent buildEditEventIntent() { // Calendar
    Intent intent = new Intent();
    String brand = Build.BRAND;
    // Every listed brand shares the default branch, so every device gets the same generic
    // event-edit intent.
    switch (brand) {
      case "Qiku": // 奇酷
      case "Coolpad": // 酷派
      case "360": // 360
      default: // 其他
        intent.setAction(Intent.ACTION_EDIT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.cursor.item/event");
        break;
    }
    return intent;
  }

  public static void addCalendarEvent(Context context) {

    // android 4.0以下的不支持该功能
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      Toast.makeText(context, "Android版本过低，添加失败", Toast.LENGTH_LONG).show();
      return;
    }

    try {
      insertCalendarEvent(context);
      // Only ActivityNotFoundException falls through to the fallback below; other exceptions end
      // the attempt with a toast.
      return;
    } catch (ActivityNotFoundException ignored) {
    } catch (Exception e) {
      Toast.makeText(context, "添加日程失败", Toast.LENGTH_LONG).show();
      return;
    }

    Intent intent = buildEditEventIntent(); // Direct Editing
    if (intent != null) {
      long start = System.currentTimeMillis();
      // End equals start, giving a zero-length, non-all-day event at the current time, which the
      // user then edits in the calendar app.
      long end = start;
      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
          .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
          .putExtra(CalendarContract.Events.ALL_DAY, false)
          .putExtra(CalendarContract.Events.AVAILABILITY,
              CalendarContract.Events.AVAILABILITY_BUSY);
      try {
        context.startActivity(intent);
        return;
      } catch (Exception ignored) {
      }
    }
    // Reached only when the fallback intent could not be started.
    Toast.makeText(context, "添加日程失败", Toast.LENGTH_LONG).show();
  }

  // 添加日历事件
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static void insertCalendarEvent(final Context context) {
    long start = System.currentTimeMillis();
    long end = start;
    Intent intent = new Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
        .putExtra(CalendarContract.Events.ALL_DAY, false)
        .putExtra(CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.AVAILABILITY_BUSY);
    // Throws ActivityNotFoundException when no app handles the insert intent; addCalendarEvent
    // relies on that to choose its fallback.
    context.startActivity(intent);
  }
}
