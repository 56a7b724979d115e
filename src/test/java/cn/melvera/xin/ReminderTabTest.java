package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvera.xin.model.ScheduleClip;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReminderTabTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    private static View cardRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.first_value) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** A bank bill in the inbox shows as a reminder on the todo tab, and tapping it opens the bank's SMS. */
    @Test
    public void reminderTabShowsABillAndOpensItsSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        ScreenTestSupport.addSms(app, 1, "95588", "【工商银行】您的信用卡6222****1234本期账单金额1288.00元，最低还款128.80元，还款日12月20日。",
                System.currentTimeMillis() - 3600000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        assertTrue(ScreenTestSupport.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return cardRow(list) != null;
        }));
        View row = cardRow(list);
        assertTrue(((TextView) row.findViewById(R.id.first_value)).getText().toString().contains("1288"));
        // a reminder that another app sends with this app's action is not added
        int items = list.getAdapter().getItemCount();
        ScheduleClip forged = new ScheduleClip();
        forged.setDisplayType(200001);
        ScreenTestSupport.otherApp().sendBroadcast(new Intent("cn.melvera.xin.add_sheduleclip").putExtra("add_data", forged));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(items, list.getAdapter().getItemCount());
        row.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("95588", opened.getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT"));
    }

    /** A repayment SMS that came before the bank's new bill leaves the new bill's reminder on the todo tab. */
    @Test
    public void earlierRepaymentKeepsNewerBillReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        long now = System.currentTimeMillis();
        ScreenTestSupport.addSms(app, 1, "95588", "【工商银行】您的信用卡6222****1234还款成功，还款金额960.00元，感谢您的使用。", now - 3 * 86400000L);
        ScreenTestSupport.addSms(app, 1, "95588", "【工商银行】您的信用卡6222****1234本期账单金额1288.00元，最低还款128.80元，还款日12月20日。", now - 3600000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        assertTrue(texts(list), ScreenTestSupport.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return texts(list).contains("1288");
        }));
    }

    /** A 12306 refund SMS arriving takes its train's reminder off the todo tab and leaves another train's. */
    @Test
    public void refundSmsRemovesItsTrainReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        java.util.Calendar d = java.util.Calendar.getInstance();
        d.add(java.util.Calendar.DAY_OF_MONTH, 2);
        String day = d.get(java.util.Calendar.YEAR) + "年" + (d.get(java.util.Calendar.MONTH) + 1) + "月" + d.get(java.util.Calendar.DAY_OF_MONTH) + "日";
        long now = System.currentTimeMillis();
        ScreenTestSupport.addSms(app, 3, "12306", "订单E555666777,韩梅梅您已购" + day + "G101次05车12A号，北京南站08:30开，检票口A3。【铁路客服】", now - 7200000L);
        ScreenTestSupport.addSms(app, 3, "12306", "订单E555666778,韩梅梅您已购" + day + "D2205次03车07F号，北京南站14:10开，检票口B1。【铁路客服】", now - 3600000L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final RecyclerView list = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        assertTrue(ScreenTestSupport.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return texts(list).contains("G101") && texts(list).contains("D2205");
        }));
        ScreenTestSupport.addSms(app, 3, "12306", "订单E555666777,韩梅梅您已办理" + day + "G101次05车12A号的退票，应退票款553.00元，"
                + "实际核收退票费0.00元，应退票款将在规定时间退还至购票时所使用的网上支付工具。【铁路客服】", System.currentTimeMillis());
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        assertTrue(texts(list), ScreenTestSupport.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return !texts(list).contains("G101") && texts(list).contains("D2205");
        }));
    }
}
