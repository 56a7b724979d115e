package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

/** The SDK's sender list, a sender's messages with their cards, and sending from there. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreensTest {
    private Application app;

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        SmsPlus4App.enableCardMessage(app);
        ScreenTestSupport.addSms(app, 3, "95588", "【工商银行】您尾号6789的卡于12月15日10:20支出500.00元，余额1200.50元。", 1765800000000L);
        ScreenTestSupport.addSms(app, 5, "12306", "订单E123456789已购票成功。", 1765700000000L);
    }

    private MessageActivity openFirstSender() throws Exception {
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        SdkTestSupport.settle();
        RecyclerView senders = ScreenTestSupport.find(list.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, senders.getAdapter().getItemCount()); // the spam header and two senders
        senders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("95588", open.getStringExtra(MessageActivity.EXTRA_SERVER_PORT));
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        SdkTestSupport.settle();
        return messages;
    }

    @Test
    public void senderListOpensMessagesWithTheirCards() throws Exception {
        MessageActivity messages = openFirstSender();
        RecyclerView list = ScreenTestSupport.find(messages.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(ScreenTestSupport.find(list.findViewHolderForAdapterPosition(0).itemView, CardView.class));
    }

    /** A card header or the popup's send action names a port: its messages open over the list. */
    @Test
    public void aPortExtraOpensThatSenderOrTheSpamList() {
        Intent reply = new Intent(app, ConversationActivity.class)
                .putExtra(MessageActivity.EXTRA_SERVER_PORT, "95588").putExtra(MessageActivity.EXTRA_SEND_MESSAGE, "YE")
                .putExtra(ConversationActivity.EXTRA_BACK_TO_CONVERSATION, true);
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class, reply).setup().get();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("YE", open.getStringExtra(MessageActivity.EXTRA_SEND_MESSAGE));
        assertFalse(list.isFinishing());

        Intent fraud = new Intent(app, ConversationActivity.class)
                .putExtra(MessageActivity.EXTRA_SERVER_PORT, "13912345678").putExtra(ConversationActivity.EXTRA_IS_FRAUD, true);
        list = Robolectric.buildActivity(ConversationActivity.class, fraud).setup().get();
        assertEquals(FraudActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void sendsTheTypedText() throws Exception {
        MessageActivity messages = openFirstSender();
        EditText input = ScreenTestSupport.find(messages.getWindow().getDecorView(), EditText.class);
        input.setText("YE");
        LinearLayout bar = (LinearLayout) input.getParent();
        bar.getChildAt(bar.indexOfChild(input) + 1).performClick();
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("95588", sent.getDestinationAddress());
        assertEquals("YE", sent.getParts().get(0));
    }
}
