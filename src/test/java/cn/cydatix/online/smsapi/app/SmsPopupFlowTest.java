package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

/** A new SMS in the provider: observer → receiver → response service → popup and notification. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the SDK singletons this test starts (port regular, cache registry) keep its context.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPopupFlowTest {
    private Application app;

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        ScreenTestSupport.setUpSmsProvider();
    }

    @Test
    public void templateSmsShowsPopupCardAndNotification() throws Exception {
        SdkTestSupport.settle(); // MyApplication has started the SDK with the app's popup filter and notification proxy
        String body = "【支付宝】验证码482913，您正在登录，5分钟内有效，请勿泄露。";
        ScreenTestSupport.addSms(app, 7, "95188", body, System.currentTimeMillis() + 1000);
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = SdkTestSupport.nextStartedService(SmsResponseService.class);
        assertEquals("95188", service.getStringExtra("address"));
        Robolectric.buildIntentService(SmsResponseService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();

        Intent popup = shadowOf(app).getNextStartedActivity();
        SmsCardData card = popup.getParcelableExtra(SmsPopupActivity.EXTRA_CARD_DATA);
        assertEquals(10018, card.getStyleId());
        SmsPopupActivity activity = Robolectric.buildActivity(SmsPopupActivity.class, popup).setup().get();
        assertNotNull(ScreenTestSupport.find(activity.getWindow().getDecorView(), CardView.class));
        assertNotNull(SdkTestSupport.findText(activity.getWindow().getDecorView(), "5分钟")); // the headline keeps its unit

        Notification notification = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notification = body.equals(String.valueOf(shadowOf(n).getContentText())) ? n : notification;
        }
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent(); // the app's proxy opens its own chat
        assertEquals(cn.melvera.xin.MessageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("95188", tap.getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT"));
    }
}
