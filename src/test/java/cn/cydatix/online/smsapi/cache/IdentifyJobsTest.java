package cn.cydatix.online.smsapi.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.cydatix.online.smsapi.entity.SmsIdentifyResult;
import cn.cydatix.online.smsapi.interfaces.OnResultListener;
import cn.cydatix.online.smsapi.interfaces.SmsHumanCheckManager;
import cn.cydatix.online.smsapi.interfaces.SmsIdentifyManager;
import cn.cydatix.online.util.Md5Util;
import stubserver.StubServer;

/** SMS true-check, support check and the human check with its batch result. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyJobsTest {
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared(); // before the application starts the SDK
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void trueCheckAndSupportFollowTheSender() throws Exception {
        SmsIdentifyManager manager = SmsSafeApi.getIdentifyManager();
        SmsIdentifyResult ok = manager.smsTrueCheck(app, "95588", "【工商银行】您尾号1234的卡于1月15日10:20支出58.00元，余额1,024.50元。");
        assertEquals(1, ok.getResult());
        assertTrue(ok.getTip().contains("中国工商银行"));
        assertEquals(0, manager.smsTrueCheck(app, "10690001", "你好").getResult());
        assertTrue(manager.getSupportState(app, "95588"));
        assertFalse(manager.getSupportState(app, "10690001"));

        // The same support check queued on the request thread answers through its callback.
        SmsRequestThread thread = new SmsRequestThread(app);
        thread.start();
        while (thread.handler == null) Thread.sleep(10);
        final Object[] support = new Object[1];
        thread.handler.obtainMessage(1, new Object[] {"95588", new Handler(Looper.getMainLooper()), (OnResultListener) json -> support[0] = json}).sendToTarget();
        await(support);
        thread.quit();
        assertEquals(SmsRequestThread.requestSupportCheck(app, "95588"), support[0]);
    }

    @Test
    public void humanCheckIsSavedAndItsBatchResultNotifies() throws Exception {
        String sms = "您的账户存在异常，请点击链接处理";
        final Object[] done = new Object[1];
        SmsSafeApi.getHumanCheckManager(app).humanCheck(app, "10690001", sms, new SmsHumanCheckManager.ResultListener<Boolean>() {
            @Override
            public void loadSuccess(Boolean data) {
                done[0] = data;
            }

            @Override
            public void loadFail() {
                done[0] = Boolean.FALSE;
            }
        });
        await(done);
        assertEquals(Boolean.TRUE, done[0]);
        IdentifyInfo pending = IdentifyDbHelper.getInstance(app).queryByMessageId(Md5Util.toMessageId(sms));
        assertEquals(2, pending.getResult());

        IdentifyDbHelper.getInstance(app).refresh(app); // the batch query CacheListenerRegistry runs
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(shadowOf(nm).getNotification(1));
        List<IdentifyInfo> done3 = IdentifyDbHelper.getInstance(app).queryByResult(3);
        assertEquals(1, done3.size());

        // A reply that finishes no check hands the listener no rows, though an older row holds result 3.
        final Object[] none = new Object[1];
        SmsSafeApi.getHumanCheckManager(app).getHumanCheckResultBatch(app, "unknown", new SmsHumanCheckManager.ResultListener<List<IdentifyInfo>>() {
            @Override
            public void loadSuccess(List<IdentifyInfo> data) {
                none[0] = data;
            }

            @Override
            public void loadFail() {
                none[0] = Boolean.FALSE;
            }
        });
        await(none);
        assertEquals(Collections.emptyList(), none[0]);
    }

    /** The single human-check result stores the server's verdict, so a fraud SMS is not shown as safe. */
    @Test
    public void humanCheckResultStoresTheVerdict() throws Exception {
        String sms = "您的银行卡已被冻结，请将资金转入安全账户";
        final Object[] sent = new Object[1];
        final Object[] done = new Object[1];
        SmsHumanCheckManager manager = SmsSafeApi.getHumanCheckManager(app);
        manager.humanCheck(app, "10690002", sms, new SmsHumanCheckManager.ResultListener<Boolean>() {
            @Override
            public void loadSuccess(Boolean data) {
                sent[0] = data;
            }

            @Override
            public void loadFail() {
                sent[0] = Boolean.FALSE;
            }
        });
        await(sent);
        assertEquals(Boolean.TRUE, sent[0]);
        manager.getHumanCheckResult(app, sms, new SmsHumanCheckManager.ResultListener<SmsIdentifyResult>() {
            @Override
            public void loadSuccess(SmsIdentifyResult data) {
                done[0] = data;
            }

            @Override
            public void loadFail() {
                done[0] = Boolean.FALSE;
            }
        });
        await(done);
        IdentifyInfo stored = IdentifyDbHelper.getInstance(app).queryByMessageId(Md5Util.toMessageId(sms));
        // the database outlives the test: drop the row so the batch test counts only its own
        IdentifyDbHelper.getInstance(app).getWritableDatabase().delete("iin", "check_id=?", new String[] {stored.getCheckId()});
        assertEquals(1, stored.getCheckResult());
    }

    private static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 100 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
