package cn.melvera.xin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleSceneManagerTest {

    static final long NOW = System.currentTimeMillis();
    static String sms;

    /** The SMS inbox: one train ticket from 12306. */
    public static class SmsProvider extends ReadOnly {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "thread_id", "address", "body", "subject", "read", "type", "date"});
            c.addRow(new Object[]{11, 3, "12306", sms, null, 1, 1, String.valueOf(NOW - 3600 * 1000L)});
            return c;
        }
    }

    /** The calendar: one event tomorrow. */
    public static class CalendarProvider extends ReadOnly {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"event_id", "begin", "end", "title"});
            c.addRow(new Object[]{5, NOW + 24 * 3600 * 1000L, NOW + 25 * 3600 * 1000L, "项目评审会"});
            return c;
        }
    }

    public abstract static class ReadOnly extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The reminder tab's scenes hold the train ticket SMS (as a card) and the calendar event. */
    @Test
    public void scenesFromCardSmsAndCalendar() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.add(java.util.Calendar.DAY_OF_MONTH, 2);
        sms = "订单E123456789,张三您已购" + d.get(java.util.Calendar.YEAR) + "年" + (d.get(java.util.Calendar.MONTH) + 1) + "月" + d.get(java.util.Calendar.DAY_OF_MONTH)
                + "日G101次3车12F号，北京南站08:00开，检票口12。【铁路客服】";
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        final List<List<Scene>> results = new CopyOnWriteArrayList<>();
        new ScheduleSceneManager(app).loadScenes(results::add);
        for (int i = 0; i < 300 && results.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<String> found = new ArrayList<>();
        for (Scene scene : results.get(1)) {
            if (scene.getClips() != null) for (ScheduleClip clip : scene.getClips()) found.add(scene.getSceneId() + ":" + clip.getClipUrl());
        }
        assertTrue(found.toString(), found.contains("200003:火车票预订提醒"));
        assertTrue(found.toString(), found.contains("200007:项目评审会"));
        assertEquals(7, results.get(1).size());
    }
}
