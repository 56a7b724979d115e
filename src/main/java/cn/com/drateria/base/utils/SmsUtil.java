package cn.com.drateria.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.com.drateria.base.entity.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the SMS inbox, newest first; an empty list when it cannot be read.
 */
public class SmsUtil {

    public static List<Message> getLastThreeMonthMessages(Context context) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -3);
        return query(context, "date>=?", String.valueOf(from.getTimeInMillis()));
    }

    public static List<Message> getAllMessageList(Context context, long afterDate) {
        return query(context, "date>?", String.valueOf(afterDate));
    }

    private static List<Message> query(Context context, String selection, String arg) {
        List<Message> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "thread_id", "address", "body", "read", "type", "date"}, selection, new String[]{arg}, "date desc");
            while (cursor != null && cursor.moveToNext()) {
                messages.add(new Message(cursor.getInt(0), cursor.getInt(1), cursor.getString(3), cursor.getString(2),
                        cursor.getInt(4), cursor.getInt(5), cursor.getString(6)));
            }
        } catch (Exception e) {
            // no permission or no provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }
}
