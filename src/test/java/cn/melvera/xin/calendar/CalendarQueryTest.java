package cn.melvera.xin.calendar;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.melvera.xin.model.ScheduleClip;
import cn.melvera.xin.model.ScheduleSceneManagerTest;

@RunWith(RobolectricTestRunner.class)
public class CalendarQueryTest {

    /** The calendar: one event in an hour, saved without a title. */
    public static class UntitledEvent extends ScheduleSceneManagerTest.ReadOnly {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"event_id", "begin", "end", "title"});
            c.addRow(new Object[]{6, System.currentTimeMillis() + 3600 * 1000L, 0, null});
            return c;
        }
    }

    /** An event without a title is listed as 无标题 rather than ending the worker. */
    @Test
    public void untitledEventGetsThePlaceholder() {
        Robolectric.setupContentProvider(UntitledEvent.class, "com.android.calendar");
        List<ScheduleClip> clips = CalendarQuery.getMergedEvents(RuntimeEnvironment.getApplication());
        assertEquals(1, clips.size());
        assertEquals("无标题", clips.get(0).getClipUrl());
    }
}
