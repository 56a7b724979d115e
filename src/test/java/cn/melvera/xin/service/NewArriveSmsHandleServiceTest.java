package cn.melvera.xin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.melvera.xin.ScreenTestSupport;
import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.log.DaDatabase;
import cn.melvera.xin.log.DataAnalysis;
import cn.melvera.xin.util.PortPreferences;
import cn.melvera.xin.util.SmsUtils;

@RunWith(RobolectricTestRunner.class)
public class NewArriveSmsHandleServiceTest {

    private void arrive(int id, String address, String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewArriveSmsHandleService.class)
                .putExtra("new_sms", new SmsUtils.SmsMessage(id, 40 + id, body, null, address, 1, 0, "1760000000000"));
        Robolectric.buildIntentService(NewArriveSmsHandleService.class, intent).create().get().onHandleIntent(intent);
    }

    /** A verification code from a service number is kept under 100007; a bank's sender is learned. */
    @Test
    public void serviceSmsIsStoredUnderItsCategory() {
        Application app = RuntimeEnvironment.getApplication();
        arrive(7, "1069012345", "【某服务】您的验证码为 246810，5分钟内有效。");
        arrive(8, "95599", "【农行】您尾号1234的信用卡本期账单已出。");
        List<SmsUtils.SmsThread> codes = SmsDatabase.getInstance(app).getByCategory(100007);
        assertEquals(1, codes.size());
        assertEquals("1069012345", codes.get(0).getAddress());
        assertTrue(PortPreferences.getStoredValues(app, "pref_finance_insurance").contains("95599"));
    }

    /** Started from the manifest and left, the app logs 10001 to 10003 and hands a service number's new SMS to the service. */
    @Test
    public void smsArrivingInTheBackgroundStartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        ScreenTestSupport.startProviders();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process is left 700 ms after its last pause

        ScreenTestSupport.addSms(app, 9, "95311", "【中通快递】您的快递75312345678901已到幸福小区3号门驿站，取件码5-2-3012。", System.currentTimeMillis() + 1000);
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started = NewArriveSmsHandleService.class.getName().equals(next.getComponent().getClassName()) ? next : started;
        }
        Robolectric.buildIntentService(NewArriveSmsHandleService.class, started).create().get().onHandleIntent(started);
        assertEquals(Arrays.asList("95311"), PortPreferences.getStoredValues(app, "pref_express"));

        ExecutorService worker = Executors.newSingleThreadExecutor(); // Room refuses the main thread
        assertTrue(ScreenTestSupport.idleUntil(() -> {
            List<Integer> events = new ArrayList<>();
            for (DataAnalysis da : worker.submit(() -> DaDatabase.getInstance(app).getDaDao().queryOldest(100)).get()) {
                events.add(da.getEventType());
            }
            return events.containsAll(Arrays.asList(10001, 10002, 10003));
        }));
    }
}
