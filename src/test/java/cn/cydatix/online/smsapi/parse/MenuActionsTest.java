package cn.cydatix.online.smsapi.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.drateria.base.database.SmsDatabase;
import cn.cydatix.online.smsapi.TerminalApi;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.interfaces.ActionProcessor;
import cn.cydatix.online.smsapi.interfaces.LoadUrlCallback;
import cn.cydatix.online.smsapi.interfaces.SendMessageProxy;
import stubserver.StubServer;

/** One card menu action of each openType family, run as the card views run them. */
@RunWith(RobolectricTestRunner.class)
public class MenuActionsTest {
    private static final String SMS = "您的账户存在异常，请点击链接处理";
    private Application app;
    private StubServer server;
    private final Boolean[] result = new Boolean[1];
    private final ActionProcessor.ProcessResultListener listener = new ActionProcessor.ProcessResultListener() {
        @Override
        public void onProcess(boolean success, Menu menu) {
            result[0] = success;
        }
    };

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.shared(); // before the application starts the SDK
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The fraud library's database is a singleton that outlives the test: leave no fraud rows.
        SmsDatabase.getInstance(app).getWritableDatabase().delete("sms", null, null);
    }

    private boolean run(String openType, String openUrl, LoadUrlCallback callback) throws InterruptedException {
        TerminalApi.getActionProcessor(app).processCardMenuAction(app, "95588", new Menu(1L, "菜单", openType, openUrl), "card", callback, listener);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void sendSmsGoesToTheSendProxyWithPortAndText() throws Exception {
        final String[] sent = new String[1];
        TerminalApi.getActionProcessor(app).processCardMenuAction(app, "95588", new Menu(1L, "查询余额", "6", "sms_95588_YE"), "card",
                null, listener, new SendMessageProxy() {
                    @Override
                    public boolean sendMessage(String port, String content) {
                        sent[0] = port + "|" + content;
                        return true;
                    }
                });
        assertTrue(result[0]);
        assertEquals("95588|YE", sent[0]);
    }

    @Test
    public void callDialsTheNumber() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertTrue(run("6", "tel_95588", null));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95588", call.getDataString());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        assertTrue(run("6", "copy_482913", null));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void calendarOpensAnInsertWithTheTitle() throws Exception {
        assertTrue(run("6", "cal_信用卡还款日12月20日#^信用卡账单", null));
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("信用卡账单", insert.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void urlIsHandedToTheLoadCallback() throws Exception {
        final String[] loaded = new String[1];
        assertTrue(run("5", "http://example.invalid/page", new LoadUrlCallback() {
            @Override
            public void loadUrl(String url, String title) {
                loaded[0] = url + "|" + title;
            }
        }));
        assertEquals("http://example.invalid/page|菜单", loaded[0]);
    }

    @Test
    public void recoverySubmitsTheCorrection() throws Exception {
        int before = server.received("/safeapp/api/sms_currect").size();
        assertTrue(run("6", "recovery_10690001*" + SMS + "*1765800000000", null));
        assertEquals(before + 1, server.received("/safeapp/api/sms_currect").size());
    }

    @Test
    public void reportSendsTheMessageToTheServer() throws Exception {
        int before = server.received("/safeapp/api/report").size();
        assertTrue(run("6", "spam_10690002*" + SMS + "*1765800000001", null));
        assertEquals(before + 1, server.received("/safeapp/api/report").size());
    }
}
