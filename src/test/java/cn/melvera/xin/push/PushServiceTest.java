package cn.melvera.xin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

import cn.melvera.xin.TrainScheduleActivity;
import cn.melvera.xin.model.ScheduleClip;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static ScheduleClip train(String number, long departure) {
        ScheduleClip clip = new ScheduleClip();
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("车次", number);
        clip.setKeyValueMap(values);
        clip.setClipId(103);
        clip.setClipUrl("火车票预订提醒");
        clip.setActionUrl(number + "次列车");
        clip.setUpdateTime(departure);
        clip.setEndTime(departure + 24 * 3600 * 1000L);
        return clip;
    }

    /** A train push due now is shown and the next alarm set; a tap opens the train's timetable. */
    @Test
    public void duePushIsShownNextAlarmSetAndTapOpensItsScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        PushManager.getInstance(app).addTrainPush(train("G101", now + 3600 * 1000L));
        PushManager.getInstance(app).addTrainPush(train("D3101", now + 26 * 3600 * 1000L));
        final PushDao dao = PushDatabase.getInstance(app).pushDao();
        for (int i = 0; i < 100 && Executors.newSingleThreadExecutor().submit(() -> dao.queryBefore(Long.MAX_VALUE)).get().size() < 2; i++) {
            Thread.sleep(50);
        }

        final PushService service = Robolectric.buildService(PushService.class).create().get();
        Executors.newSingleThreadExecutor().submit(() -> service.onHandleIntent(new Intent(app, PushService.class))).get();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("G101次列车".equals(String.valueOf(shadowOf(n).getContentText()))) shown = n;
        }
        assertEquals("火车票预订提醒", shadowOf(shown).getContentTitle().toString());
        long next = Executors.newSingleThreadExecutor().submit(dao::queryNextPending).get().getPushTime();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        boolean set = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            set |= alarm.operation != null && alarm.getTriggerAtMs() == next
                    && PushService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(set);

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), tap.getPackage()); // reaches the manifest receiver on API 26+
        new PushClickReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainScheduleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("G101", opened.getStringExtra("train_number"));
    }
}
