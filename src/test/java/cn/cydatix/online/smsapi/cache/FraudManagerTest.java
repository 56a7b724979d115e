package cn.cydatix.online.smsapi.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.base.database.SmsDatabase;
import cn.com.drateria.autoidfy.FraudIdentiApi;
import cn.melvera.xin.ScreenTestSupport;
import cn.melvera.xin.util.SmsUtils;
import stubserver.StubServer;

/** The conversation list's fraud state: a thread hides only when all its messages are fraud. */
@RunWith(RobolectricTestRunner.class)
public class FraudManagerTest {
    private Application app;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared(); // before the application starts the SDK
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSmsProvider();
        FraudTestSupport.initEngine(app);
    }

    @After
    public void tearDown() {
        // The fraud library's database is a singleton that outlives the test: leave no fraud rows.
        SmsDatabase.getInstance(app).getWritableDatabase().delete("sms", null, null);
    }

    private void fraud(String address, String body, long date) {
        FraudTestSupport.addInboxSms(app, address, body, date);
        FraudIdentiApi.fraudIdentiSync(app, 0, SmsUtils.getThreadIdByAddress(app, address), address, body, 1, "" + date);
    }

    @Test
    public void threadShowsItsNewestNormalMessageUntilAllAreFraud() {
        FraudManager manager = FraudManager.getInstance();
        int before = manager.getFraudSmsCount(app);
        String normal = "您的快递已到驿站，请凭取件码 3-2-1024 领取";
        FraudTestSupport.addInboxSms(app, "10690777", normal, 1765800000000L);
        fraud("10690777", "您的ETC已失效，请登录 http://etc-refund.example/a 重新认证", 1765800060000L);
        int thread = SmsUtils.getThreadIdByAddress(app, "10690777");
        assertFalse(manager.isThreadFraud(app, thread));
        assertEquals(normal + "$$$$1765800000000", manager.getThreadTip(app, thread));

        fraud("10690888", "您的积分即将清零，请登录 http://icbc-jifen.example/a 兑换", 1765800120000L);
        assertTrue(manager.isThreadFraud(app, SmsUtils.getThreadIdByAddress(app, "10690888")));
        assertEquals(before + 2, manager.getFraudSmsCount(app));
    }
}
