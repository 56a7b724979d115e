package cn.com.drateria.autoidfy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.autoidfy.txtidfy.keyword.KeywordEngine;
import cn.com.drateria.base.entity.Message;
import cn.com.drateria.base.utils.SmsUtil;
import cn.melvera.xin.ScreenTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FraudIdentiApiTest {

    private Application app;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSmsProvider();
    }

    private Message inboxSms(String address, String body) {
        return inboxSms(address, body, 60000);
    }

    private Message inboxSms(String address, String body, long age) {
        FraudTestSupport.addInboxSms(app, address, body, System.currentTimeMillis() - age);
        for (Message message : SmsUtil.getLastThreeMonthMessages(app)) {
            if (body.equals(message.getContent())) {
                return message;
            }
        }
        throw new AssertionError("not in the inbox: " + body);
    }

    /** A new SMS whose link the server blocks is identified as 3 and kept in the fraud list. */
    @Test
    public void asyncIdentificationFlagsABlockedLink() throws Exception {
        FraudTestSupport.initEngine(app);
        Message sms = inboxSms("10659876", "您的ETC已失效，请登录 http://etc-refund.example/a 重新认证");
        FraudIdentiApi.fraudIdenti(app, sms, results::add);
        FraudTestSupport.drain();
        assertEquals(3, results.get(0));
        assertTrue(FraudIdentiApi.isFraudMessageExist(app, sms.getContent(), sms.getDate()));
    }

    /** The card path identifies a fraud SMS as 2 on the calling thread and saves it. */
    @Test
    public void syncIdentificationFindsAFraudSms() throws Exception {
        FraudTestSupport.initEngine(app);
        Message sms = inboxSms("13912345678", "恭喜中奖！领奖前请缴纳保证金2000元");
        assertEquals(2, FraudIdentiApi.fraudIdentiSync(app, sms.getId(), sms.getThreadId(), sms.getAddress(), sms.getContent(), 1, sms.getDate()));
        assertEquals(1, FraudIdentiApi.getFraudMsgCountByThreadId(app, sms.getThreadId()));
    }

    /** The section scan identifies the inbox of the last three months and reports the risky ones. */
    @Test
    public void sectionScanIdentifiesTheInbox() throws Exception {
        FraudTestSupport.initEngine(app);
        inboxSms("13700001111", "积分即将清零，点击链接兑换礼品");
        inboxSms("13700002222", "明天上午十点开会");
        FraudIdentiApi.registCallBack(list -> results.addAll(list));
        FraudIdentiApi.fraudIdentiBySection(app);
        FraudTestSupport.drain();
        assertEquals(1, results.size());
        assertEquals("13700001111", ((Message) results.get(0)).getAddress());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("sdk_safe_last_identify_time", -1) > 0);
    }

    /** A scan that ran before the engine was ready is not marked done: the next scan covers the three months. */
    @Test
    public void aFailedFirstScanIsRepeated() throws Exception {
        FraudTestSupport.drain();
        KeywordEngine.getInstance().reset();
        Message fraud = inboxSms("13700004444", "刷单返利，先交保证金领奖", 2 * 86400000L);
        inboxSms("13700003333", "周末去爬山吗");
        FraudIdentiApi.fraudIdentiBySection(app);
        FraudTestSupport.drain();
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getLong("sdk_safe_last_identify_time", -1));

        FraudTestSupport.initEngine(app);
        FraudIdentiApi.fraudIdentiBySection(app);
        FraudTestSupport.drain();
        assertTrue(FraudIdentiApi.isFraudMessageExist(app, fraud.getContent(), fraud.getDate()));
    }

    /** While the engine is not ready, a new SMS still gets its callback (0), so the open chat shows it. */
    @Test
    public void anSmsBeforeTheEngineIsReadyStillCallsBack() throws Exception {
        FraudTestSupport.drain();
        KeywordEngine.getInstance().reset();
        FraudIdentiApi.fraudIdenti(app, "13700005555", "晚上见", 7, "1700000000000", results::add);
        FraudTestSupport.drain();
        assertEquals(0, results.get(0));
    }
}
