package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.entity.IdentifyInfo;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

/** The long press on a plain SMS: human check, its record list, and the true-check answer. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyPathsTest {
    private static final String BODY = "【工商银行】尊敬的客户，您的积分即将过期，请及时兑换。";
    private Application app;

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        SmsPlus4App.enableCardMessage(app); // turns spam handling on, which offers the long press
    }

    /** Opens the sender's messages, long-presses the SMS and taps the menu item. */
    private MessageActivity longPress(String port, String item) throws Exception {
        Intent intent = new Intent(app, MessageActivity.class).putExtra(MessageActivity.EXTRA_SERVER_PORT, port);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        SdkTestSupport.settle();
        SdkTestSupport.findText(activity.getWindow().getDecorView(), BODY).performLongClick();
        SdkTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        return activity;
    }

    private static String latestDialogHas(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return SdkTestSupport.findText(dialog.getWindow().getDecorView(), text).getText().toString();
    }

    @Test
    public void humanCheckIsSubmittedAndListedInTheRecords() throws Exception {
        ScreenTestSupport.addSms(app, 3, "95588", BODY, 1765800000000L);
        longPress("95588", "安全鉴定");
        SdkTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        SdkTestSupport.settle();
        assertEquals(BODY, StubServer.shared().stored("humancheck").get(0).get("content"));

        MessageActivity activity = longPress("95588", "查看鉴定记录");
        Intent records = shadowOf(activity).getNextStartedActivity();
        SmsIdentifyRecordActivity list = Robolectric.buildActivity(SmsIdentifyRecordActivity.class, records).setup().get();
        SdkTestSupport.settle();
        ListAdapter rows = ScreenTestSupport.find(list.getWindow().getDecorView(), ListView.class).getAdapter();
        assertEquals(BODY, ((IdentifyInfo) rows.getItem(rows.getCount() - 1)).getContent());
    }

    @Test
    public void trueCheckConfirmsAnOfficialSender() throws Exception {
        ScreenTestSupport.addSms(app, 3, "95588", BODY, 1765800000000L);
        longPress("95588", "短信验真");
        SdkTestSupport.settle();
        assertNotNull(latestDialogHas("经查证，此条短信内容来自于官方渠道。"));
    }

    @Test
    public void trueCheckWarnsWhenTheServerCannotConfirm() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MessageActivity.PREF_PORT_SUPPORT_TRUTH, ",95311,").commit();
        ScreenTestSupport.addSms(app, 3, "95311", BODY, 1765800000000L);
        longPress("95311", "短信验真");
        SdkTestSupport.settle();
        assertNotNull(latestDialogHas("经查证，此条短信内容疑似非官方渠道，请谨慎操作。"));
    }
}
