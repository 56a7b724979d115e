package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
        row.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("95588", opened.getStringExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT"));
    }
}
