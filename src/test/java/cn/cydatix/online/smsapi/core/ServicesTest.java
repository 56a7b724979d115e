package cn.cydatix.online.smsapi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.SmsApiManager;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import stubserver.StubServer;

/** Sender search and the two alarm services: cache refresh and stats upload. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private Application app;
    private StubServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared(); // before the application starts the SDK
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchFindsSendersByKeyword() throws Exception {
        final String[] reply = new String[1];
        SmsApiManager.getInstance(app).request("工商", new Handler(), new OnResultListener() {
            @Override
            public void onResult(String json) {
                reply[0] = json;
            }
        });
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        SmsApiManager.getInstance(app).close();
        JSONObject hit = new JSONObject(reply[0]).getJSONArray("dest_comp_list").getJSONObject(0);
        assertEquals("95588", hit.getString("destNum"));
    }

    @Test
    public void ownNumberIsFetchedOnceAndThenKept() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345678901234");
        new PhoneNumberFetcher(app).requestFetch();
        for (int i = 0; i < 100 && PhoneNumberFetcher.getStoredPhone(app).isEmpty(); i++) Thread.sleep(50);
        assertEquals("13900139000", PhoneNumberFetcher.getStoredPhone(app));
        PhoneNumberFetcher again = new PhoneNumberFetcher(app);
        again.requestFetch(); // a stored number ends the fetch before its thread starts
        assertFalse(again.isAlive());
    }

    @Test
    public void initSchedulesBothServicesOnce() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SmsPlus.init(app); // MyApplication started the SDK already
        int scheduled = alarms.getScheduledAlarms().size();
        SmsPlus.init(app);
        assertTrue(CacheService.isServiceAlarmOn(app) && DaService.isServiceAlarmOn(app));
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cacheServiceRefreshesAddressesModelsAndSenders() {
        SmsServerFetcher.queryServer(app, "95583", "all");
        SmsModelLoader.getModels(app, "95311", "2");
        int servers = server.received("/sdk/sms_server").size();
        int models = server.received("/sdk/sms_model").size();
        Robolectric.buildIntentService(CacheService.class).create().get().onHandleIntent(null);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("cn.cydatix.online.smsapi.url_sms_server"));
        assertTrue(server.received("/sdk/sms_server").size() > servers);
        assertTrue(server.received("/sdk/sms_model").size() > models);
        assertTrue(CacheListenerRegistry.getCacheEndTime(app) > 0);
    }

    /** A model load and a sender query queued on their threads come back with the port's data. */
    @Test
    public void queuedRequestsReachTheLoaderThreads() throws Exception {
        SmsModelLoader loader = new SmsModelLoader(app);
        SmsServerFetcher fetcher = new SmsServerFetcher(app);
        loader.start();
        fetcher.start();
        while (loader.workHandler == null || fetcher.handler == null) Thread.sleep(10);
        final Object[] got = new Object[2];
        Handler main = new Handler(Looper.getMainLooper());
        loader.workHandler.obtainMessage(2, new Object[] {"95588", "2", main, (SmsModelLoader.ModelCallback) models -> got[0] = models}).sendToTarget();
        fetcher.handler.obtainMessage(1, new Object[] {"95588", "all", main, (OnResultListener) json -> got[1] = json}).sendToTarget();
        for (int i = 0; i < 100 && (got[0] == null || got[1] == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        loader.quit();
        fetcher.quit();
        assertFalse(((List<?>) got[0]).isEmpty());
        assertEquals("200", new JSONObject((String) got[1]).getString("Returncode"));
    }

    @Test
    public void daServiceUploadsAndClearsTheStatsRecords() throws Exception {
        DaDatabaseHelper db = DaDatabaseHelper.getInstance(app);
        db.insert(new StatEvent(app, 4));
        StatEvent menu = new StatEvent(app, 11);
        menu.setMenuName("充值+缴费"); // a form body must keep the '+'
        menu.collectDeviceInfo(); // as LogManager stores it
        db.insert(menu);
        int uploads = server.stored("sdk_da").size();
        int before = db.count(); // LogManager may still be storing the start's events meanwhile
        Robolectric.buildIntentService(DaService.class).create().get().onHandleIntent(null);
        assertTrue(server.stored("sdk_da").size() > uploads);
        assertTrue(server.stored("sdk_da").toString().contains("充值+缴费"));
        assertTrue(db.count() < before);
        for (Map<String, Object> upload : server.stored("sdk_da").subList(uploads, server.stored("sdk_da").size())) {
            JSONArray sent = new JSONObject((String) upload.get("daRecord")).getJSONArray("result");
            for (int i = 0; i < sent.length(); i++) {
                assertTrue(sent.getJSONObject(i).has("ext_4")); // a record stored without device info is sent whole
            }
        }
    }

    @Test
    public void daServiceKeepsTheRecordsWhenTheUploadFails() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cn.cydatix.online.smsapi.url_up_da_file", server.baseUrl() + "/no_such_upload").commit();
        DaDatabaseHelper db = DaDatabaseHelper.getInstance(app);
        db.insert(new StatEvent(app, 4));
        int before = db.count();
        Robolectric.buildIntentService(DaService.class).create().get().onHandleIntent(null);
        assertTrue(db.count() >= before);
    }
}
