package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.sms.SmsPopupFilter;
import stubserver.StubServer;

/** A new SMS in the provider: observer → receiver → response service → popup and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// A sandbox of its own: the SDK singletons this test starts (port regular, cache registry) keep its context.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPopupFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        SdkTestSupport.setUpSmsProvider();
    }

    private Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void templateSmsShowsPopupCardAndNotification() throws Exception {
        SmsPlus4App.init4App(app);
        SmsPlus4App.enableCardMessage(app);
        SmsPopHelper.getInstance().setPopupFilter(new SmsPopupFilter()); // as the app joins it
        SdkTestSupport.settle();
        String body = "【支付宝】验证码482913，您正在登录，5分钟内有效，请勿泄露。";
        SdkTestSupport.addSms(app, 7, "95188", body, System.currentTimeMillis() + 1000, 1);
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = nextStartedService(SmsResponseService.class);
        assertEquals("95188", service.getStringExtra("address"));
        Robolectric.buildIntentService(SmsResponseService.class, service).create().get().onHandleIntent(service);
        shadowOf(Looper.getMainLooper()).idle();

        Intent popup = shadowOf(app).getNextStartedActivity();
        SmsCardData card = popup.getParcelableExtra(SmsPopupActivity.EXTRA_CARD_DATA);
        assertEquals(10018, card.getStyleId());
        SmsPopupActivity activity = Robolectric.buildActivity(SmsPopupActivity.class, popup).setup().get();
        assertNotNull(SdkTestSupport.find(activity.getWindow().getDecorView(), CardView.class));

        Notification notification = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notification = body.equals(String.valueOf(shadowOf(n).getContentText())) ? n : notification;
        }
        // The notification opens the sender list, which opens the sender's messages over it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class, tap).setup().get();
        assertEquals("95188", shadowOf(list).getNextStartedActivity().getStringExtra(MessageActivity.EXTRA_SERVER_PORT));
        assertFalse(list.isFinishing());
    }
}
