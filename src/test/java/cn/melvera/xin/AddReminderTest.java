package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.melvera.xin.model.ScheduleClip;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddReminderTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    private static AddScheduleEventActivity openForm(int item) {
        AddScheduleEventActivity add = Robolectric.buildActivity(AddScheduleEventActivity.class).setup().get();
        add.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    private static void fill(AddScheduleEventActivity add, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) add.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static ScheduleClip added() throws Exception {
        final ScheduleClip[] clip = new ScheduleClip[1];
        ScreenTestSupport.idleUntil(() -> {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent intent : sent) {
                if ("cn.melvera.xin.add_sheduleclip".equals(intent.getAction())) {
                    clip[0] = (ScheduleClip) intent.getSerializableExtra("add_data");
                }
            }
            return clip[0] != null;
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return clip[0];
    }

    /** Each of the five forms, filled and confirmed, adds its reminder to the todo list and closes. */
    @Test
    public void eachFormAddsItsReminder() throws Exception {
        Object[][] forms = {
            {R.id.item_addpayment, R.string.add_category_payment, 200001,
                new Object[] {R.id.tv_billamount, "128.50元", R.id.tv_deadline, "12月20日"}},
            {R.id.item_addplain, R.string.add_category_plain, 200003,
                new Object[] {R.id.tv_plainnum, "CA1234", R.id.tv_departure_date, "12月20日", R.id.tv_departure_time, "08:30",
                    R.id.tv_departure_airport, "首都机场", R.id.tv_arrive_airport, "浦东机场", R.id.tv_arrive_time, "10:40"}},
            {R.id.item_addtrain, R.string.add_category_train, 200003,
                new Object[] {R.id.tv_train_num, "G101", R.id.tv_departure_date, "12月20日", R.id.tv_departure_time, "08:30",
                    R.id.tv_departure_address, "北京南", R.id.tv_seatnum, "05车12A", R.id.tv_arrive_address, "上海虹桥"}},
            {R.id.item_addhotel, R.string.add_category_hotel, 200003, new Object[] {R.id.tv_name, "如家酒店", R.id.tv_date, "12月20日"}},
            {R.id.item_addtravel, R.string.add_category_travel, 200003, new Object[] {R.id.tv_name, "黄山", R.id.tv_date, "12月20日"}},
        };
        for (Object[] form : forms) {
            AddScheduleEventActivity add = openForm((Integer) form[0]);
            fill(add, (Object[]) form[3]);
            add.findViewById(R.id.titlebar).findViewWithTag("right").performClick();
            ScheduleClip clip = added();
            assertEquals(add.getString((Integer) form[1]), clip.getClipUrl());
            assertEquals(form[2], clip.getDisplayType());
            assertEquals(1, clip.getState());
            assertTrue(clip.getUpdateTime() > 0);
            assertTrue(add.isFinishing());
        }
    }

    /** An empty bill stops the save; a malformed flight number sends the focus back with a hint. */
    @Test
    public void formsRefuseEmptyOrMalformedFields() {
        AddScheduleEventActivity payment = openForm(R.id.item_addpayment);
        fill(payment, R.id.tv_deadline, "12月20日");
        payment.findViewById(R.id.titlebar).findViewWithTag("right").performClick();
        assertFalse(payment.isFinishing());
        assertEquals(payment.getString(R.string.add_category_failed), ShadowToast.getTextOfLatestToast());

        AddScheduleEventActivity plain = openForm(R.id.item_addplain);
        fill(plain, R.id.tv_plainnum, "航班？");
        plain.findViewById(R.id.tv_departure_date).requestFocus();
        assertTrue(plain.findViewById(R.id.tv_plainnum).hasFocus());
        assertEquals(plain.getString(R.string.add_category_plain_num_toast), ShadowToast.getTextOfLatestToast());
    }
}
