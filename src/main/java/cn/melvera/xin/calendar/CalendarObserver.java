/*
 * Turns content-change notifications into a broadcast, dropping any that arrive within two seconds
 * of the last one sent.
 */
package cn.melvera.xin.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

public class CalendarObserver extends ContentObserver {

    private Context context;
    private long lastChangeTime;

    public CalendarObserver(Context context , Handler handler) {
        super( handler );
        this.context = context;
        init();
    }

    private void init() {
    }

    /**
     * Receivers must register for this same string to get the broadcast.
     */
    public static String getCalendarChangeAction(Context context) {
        return context.getPackageName() + ".CALENDAR_CHANGE";
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        //避免一次多次回调
        if ( System.currentTimeMillis() - lastChangeTime <= 2000 ) return;
        // Updated only when a broadcast is sent, so at most one goes out per 2000 ms; it starts at
        // 0, so the first change always passes.
        lastChangeTime = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction( getCalendarChangeAction(context) );
        context.sendBroadcast( intent );
    }

}
