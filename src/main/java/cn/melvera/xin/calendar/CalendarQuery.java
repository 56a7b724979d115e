/*
 * Reads upcoming event instances from the Android calendar provider and turns them into
 * ScheduleClip items. queryUpcoming fixes a window from now to the fourth midnight ahead.
 * queryInstances pulls matching instances sorted by start and keeps one per event id.
 * convertToEvents maps each to a clip with a formatted time string, and getMergedEvents then drops
 * any clip that matches an active clip from ScheduleClipDatabase.
 */
package cn.melvera.xin.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import cn.melvera.xin.database.ScheduleClipDatabase;
import cn.melvera.xin.model.ScheduleClip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class CalendarQuery {

    public static String formatTime( long time ) {
        // Gives text such as "03月05日14:30"; a new formatter is created on every call.
        return new SimpleDateFormat("MM月dd日HH:mm").format( time );
    }

    /**
     * 查询从现在起至今天零点后第四天零点前的日程
     */
    public static List<CalendarSchedule> queryUpcoming(Context context) {
        Calendar calendar = Calendar.getInstance( );
        calendar.setTime( new Date() );
        calendar.set( Calendar.HOUR_OF_DAY , 0 );
        calendar.set( Calendar.MINUTE , 0 );
        calendar.set( Calendar.SECOND , 0 );
        long start = calendar.getTime().getTime();
        // 4 * 24 * 3600 * 1000 = 345,600,000 ms, which still fits in int arithmetic. start is not
        // passed on, so the lower bound in queryInstances is the current time.
        long end = start + 4 * 24 * 3600 * 1000;
        return queryInstances( context , end );
    }

    public static List<CalendarSchedule> queryInstances(Context context, long end ) {
        //查询所有日程
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The URI range covers all time; the real window is applied by the selection below.
        ContentUris.appendId( builder , 0 );
        ContentUris.appendId( builder , Long.MAX_VALUE );
        Uri uri = builder.build();
        List<CalendarSchedule> instances = new ArrayList<CalendarSchedule>();
        final String[] INSTANCE_PROJECTION = new String[] {
                CalendarContract.Instances.EVENT_ID,// 0
                CalendarContract.Instances.BEGIN,   // 1
                CalendarContract.Instances.END,     // 2
                CalendarContract.Instances.TITLE,   // 3
        };
        String dateBegin = String.valueOf( System.currentTimeMillis() );
        String dateEnd = String.valueOf( end );
        // The first branch takes instances with no end whose begin lies strictly between now and
        // end. The second takes instances that end after now and begin before end, so anything
        // overlapping the window. selectionArgs fills the four ? placeholders in order.
        String selection = "((" +
                CalendarContract.Instances.END + "=0 or " + CalendarContract.Instances.END + " is null) and "
                + CalendarContract.Instances.BEGIN + ">? and "
                + CalendarContract.Instances.BEGIN + "<?)"
                + " or"
                + ("((" + CalendarContract.Instances.END + "<>0 or " + CalendarContract.Instances.END + " is not null) and "
                + CalendarContract.Instances.END + ">? and "
                + CalendarContract.Instances.BEGIN + "<?)");
        String[] selectionArgs = new String[]{
                dateBegin,
                dateEnd,
                dateBegin,
                dateEnd
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query( uri , INSTANCE_PROJECTION , selection , selectionArgs , CalendarContract.Instances.BEGIN );
            if ( cursor != null) {
                Set<CalendarSchedule> exclude = new HashSet<CalendarSchedule>();
                while ( cursor.moveToNext() ) {
                    int id = cursor.getInt( cursor.getColumnIndex( CalendarContract.Instances.EVENT_ID ) );
                    long begin = cursor.getLong( cursor.getColumnIndex( CalendarContract.Instances.BEGIN ) );
                    long finish = cursor.getLong( cursor.getColumnIndex( CalendarContract.Instances.END ) );
                    String title = cursor.getString( cursor.getColumnIndex( CalendarContract.Instances.TITLE ) );
                    CalendarSchedule event = new CalendarSchedule( id , title , begin , finish );
                    // CalendarSchedule equality uses only the event id, and rows arrive sorted by
                    // BEGIN, so a recurring event adds only its earliest instance in the window.
                    if ( exclude.add( event ) )
                        instances.add( event );
                }
            }
        } catch (Exception e){
        } finally {
            if ( cursor!=null )
                cursor.close();
        }
        return instances;
    }

    private static List<ScheduleClip> convertToEvents( List<CalendarSchedule> list ) {
        if ( list==null ) return null;
        List<ScheduleClip> events = new ArrayList<ScheduleClip>();
        for ( CalendarSchedule des : list ) {
            ScheduleClip event = new ScheduleClip();
            String title = des.getTitle();
            if ( title == null || TextUtils.isEmpty( title.trim() ) )
                title = "无标题";
            event.setClipUrl( title );
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            String time = formatTime( des.getStart() );
            // A range is shown only when the end is set and later than the start, e.g.
            // "03月05日14:30-03月05日15:30".
            if ( des.getEnd()!=0&&des.getEnd()>des.getStart() )
                time += "-"+formatTime( des.getEnd() );
            event.setDisplayType( 200007 );
            map.put( "日程时间" , time );
            event.setKeyValueMap( map );
            // Events with no end use their start as end time.
            long end = des.getEnd()==0?des.getStart():des.getEnd();
            event.setEndTime( end );
            event.setUpdateTime( des.getStart() );
            // The repeat count field carries the calendar event id.
            event.setRepeatCount( des.getId() );
            events.add( event );
        }
        return events;
    }

    /**
     * Two clips match when equals says so, or when both the clip URL (the title) and the time
     * string agree. A null field or map throws inside the try, and that is reported as no match.
     */
    public static boolean isSameEvent( ScheduleClip event1 , ScheduleClip event2 ) {
        try {
            if ( event1.equals( event2 ) ) return true;
            if ( !event1.getClipUrl().equals( event2.getClipUrl() ) ) return false;
            String time1 = event1.getKeyValueMap().get( "日程时间" );
            String time2 = event2.getKeyValueMap().get( "日程时间" );
            if ( !time1.equals( time2 ) ) return false;
            return true;
        } catch (Exception ex ) { }
        return false;
    }

    public static List<ScheduleClip> getMergedEvents( Context context ) {
        List<ScheduleClip> clips = new ArrayList<ScheduleClip>();
        List<CalendarSchedule> upcoming = queryUpcoming( context );
        List<ScheduleClip> calendarClips = convertToEvents( upcoming );
        ScheduleClipDatabase manager = ScheduleClipDatabase.getInstance( context );
        List<ScheduleClip> localClips = manager.getActiveClips();
        // queryInstances always returns a list, so this exits only if upcoming is null.
        if ( calendarClips==null ) return clips;
        clips.addAll( calendarClips );
        if ( localClips==null || localClips.size()==0 ) return clips;
        for ( ScheduleClip clip : calendarClips ) {
            for ( ScheduleClip local : localClips ) {
                if ( isSameEvent( clip , local ) ) {
                    // Drops the first element equal to clip from the result list; calendarClips
                    // itself is not changed, so iterating it stays valid.
                    clips.remove( clip );
                }
            }
        }
        return clips;
    }

}
