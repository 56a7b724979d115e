package cn.melvera.xin.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.melvera.xin.MessageActivity;

@RunWith(RobolectricTestRunner.class)
public class SmsPopupJobsTest {

    /** The SDK asks the app's filter whether to pop a card up, then has the proxy post it. */
    @Test
    public void filterDecidesAndProxyPostsToTheConversation() {
        Application app = RuntimeEnvironment.getApplication();
        SmsCardData card = new SmsCardData();
        card.setPort("12306");
        card.setServerName("铁路12306");
        card.setSmsText("订单E1,张三您已购4月5日G101次3车12F号，北京南站08:00开。【铁路客服】");
        card.setMatched(true);
        card.setSceneId(200003);
        HashMap<String, String> values = new HashMap<>();
        values.put("txt_车次", "G101");
        card.setKeyValueMap(values);
        SmsPopupFilter filter = new SmsPopupFilter();
        assertFalse(filter.shouldShow(app, card));
        for (String k : new String[]{"txt_发车日期", "txt_发车时间", "txt_出发地", "txt_座号"}) values.put(k, "x");
        assertTrue(filter.shouldShow(app, card));

        new SmsNotificationProxy().postNotification(app, card, 77, 5);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(77);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("铁路12306", open.getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_NAME"));
        assertEquals(5, open.getIntExtra("cn.melvera.xin.MessageActivity.EXTRA_CONVERSATION_ID", 0));
    }
}
