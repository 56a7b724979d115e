package cn.cydatix.online.smsapi.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.com.drateria.FraudTestSupport;
import cn.com.drateria.base.database.SmsDatabase;
import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsSafeApi;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsPortData;
import stubserver.StubServer;

/** Cards from SMS, sender info, the popup rule and the regex sync, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    private Context context;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared(); // before the application starts the SDK
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The fraud library's database is a singleton that outlives the test: leave no fraud rows.
        SmsDatabase.getInstance(context).getWritableDatabase().delete("sms", null, null);
    }

    @Test
    public void templateSmsBecomesCardWithFields() {
        String sms = "【工商银行】您尾号6789的卡于12月15日10:20支出500.00元，余额1200.50元。";
        SmsCardData card = NCardViewHelper.getInstance(context).getCardData(context, 7, "95588", sms, 1765800000000L);
        assertTrue(card.isMatched());
        assertEquals(10001, card.getStyleId());
        assertEquals("6789", card.getKeyValueMap().get("txt_尾号"));
        assertEquals("1200.50", card.getKeyValueMap().get("txt_余额"));
        assertEquals("查询明细", card.getMenuList().get(0).getName());
    }

    @Test
    public void unmatchedVerificationCodeBecomesSceneCard() {
        String sms = "【某某商城】您的验证码是482913，5分钟内有效。";
        SmsCardData card = NCardViewHelper.getInstance(context).getCardData(context, 8, "1069012345", sms, 1765800000000L);
        assertTrue(card.isMatched());
        assertEquals("482913", card.getKeyValueMap().get("txt_验证码"));
        assertEquals("copy_482913", card.getMenuList().get(0).getOpenUrl());
    }

    @Test
    public void unmatchedFraudSmsBecomesWarningCardWhenSpamCheckIsOn() throws Exception {
        SmsPlus.enableSpam(context);
        FraudTestSupport.drain();
        SmsSafeApi.init(context); // the keyword rules, as SmsPlus4App.enableCardMessage loads them
        FraudTestSupport.drain();
        String sms = "【积分兑换】您的积分即将清零，请登录 http://icbc-jifen.example/a 兑换礼品。";
        SmsCardData card = TerminalApi.getCardDataManager(context).getCardData(context, "10690123", sms, 1765800000000L, "2", true);
        assertTrue(card.isFraud());
        assertEquals("recovery_10690123*" + sms + "*1765800000000", card.getMenuList().get(1).getOpenUrl());

        // A cache refresh replaces an outdated card with the new fraud result.
        SmsCardData outdated = new SmsCardData();
        outdated.setPort("10690123");
        outdated.setSmsText(sms);
        outdated.setMessageDate(1765800000000L);
        CardDataCacheManager cache = CardDataCacheManager.getInstance(context);
        cache.cacheCardData(outdated, "2", true);
        cache.refresh(context);
        assertTrue(cache.getCardData("10690123", sms, 1765800000000L).isFraud());
    }

    @Test
    public void senderInfoKeepsEveryMenuWithItsSubmenus() {
        SmsPortData port = TerminalApi.getPortDataManager(context).getPortInfo(context, "95588");
        assertTrue(port.isHasData());
        assertEquals("工商银行", port.getName());
        List<Menu> menus = port.getMenuList();
        assertEquals(3, menus.size()); // the last one has no Submenu at all
        assertEquals("余额查询", menus.get(0).getSubMenuList().get(0).getName());
        assertNull(menus.get(2).getSubMenuList());
    }

    @Test
    public void popupRuleFollowsThePortRegular() throws Exception {
        PortRegularManager manager = PortRegularManager.getInstance(context);
        Pair<Boolean, String> rule = manager.getRegularAndPopup(context);
        assertTrue(rule.first);
        assertTrue(manager.matchesRegular("95588", rule.second));
        assertFalse(manager.matchesRegular("13800138000", rule.second));
        int asked = StubServer.shared().received("/sdk/port_match_regular").size();
        assertEquals(rule.second, manager.getRegularAndPopup(context).second); // kept for an hour
        assertEquals(asked, StubServer.shared().received("/sdk/port_match_regular").size());
    }

    @Test
    public void regularDictionarySyncsFromTheServer() throws Exception {
        RegularDatabase db = RegularDatabase.getInstance(context);
        db.refresh(context);
        for (int i = 0; i < 100 && db.queryRegular("date").isEmpty(); i++) Thread.sleep(100);
        assertEquals("\\d{1,2}月\\d{1,2}日", db.queryRegular("date"));
    }
}
