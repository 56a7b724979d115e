/*
 * Hands calendar event creation to the device's calendar app through intents: one method returns a
 * generic edit intent for the event MIME type, and the other starts an insert intent prefilled
 * with a title, a description and a busy slot at the current moment.
 */
package cn.cydatix.online.smsapi.parse;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

class CalendarEventHelper {
	public static Intent createEditEventIntent() {
		String brand = Build.BRAND;
		// All brands currently share the same intent
		switch (brand) {
            case "360":
            case "Coolpad":
            case "Qiku":
            default:
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_EDIT);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("vnd.android.cursor.item/event");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
        }
    }

	@TargetApi(14)
	public static void insertCalendarEvent(Context context, String title, String description) {

		// Begin and end are the same instant, so the prefilled event has zero length until the
		// user changes it in the calendar app.
		long startTime = System.currentTimeMillis();

		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)		// 开始时间
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime)			// 结束时间
				.putExtra(Events.ALL_DAY, false)			// 是否是全天事件
				.putExtra(Events.TITLE, title)				// 日历事件的标题
				.putExtra(Events.DESCRIPTION, description)	// 日历事件的描述
				.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	// 可能不是 Activity 上下文
		context.startActivity(intent);
	}

}
