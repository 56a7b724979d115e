package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydatix.online.smsapi.entity.CardView;
import cn.melvera.xin.search.SearchHelper;
import cn.melvera.xin.search.SearchResult2;
import cn.melvera.xin.util.SmsUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest {
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void inbox() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.setUpSms();
        ScreenTestSupport.addSms(app, 1, "95588", "【工商银行】您的信用卡6222****1234本期账单金额1288.00元，最低还款128.80元，还款日12月20日。", 1760000000000L);
        ScreenTestSupport.addSms(app, 2, "95533", "【建设银行】您尾号5678的账户支出200.00元。", 1760000100000L);
        ScreenTestSupport.addSms(app, 3, "1069088888", "【某商城】您的验证码为 246810，5分钟内有效。", 1760000200000L);
        ScreenTestSupport.addSms(app, 4, "13800138000", "晚上一起吃饭吗", 1760000300000L);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The SMS manager lists the bank senders under one category row and other senders alone; search and delete work. */
    @Test
    public void smsManagerListsSearchesAndDeletes() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onValue(1);
        final View page = home.getSupportFragmentManager().getFragments().get(1).getView();
        final RecyclerView list = page.findViewById(R.id.recycler);
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2));
        assertEquals("[金融保险, 1069088888]", titles(list).toString());

        EditText search = page.findViewById(R.id.et_search);
        search.setText("验证码");
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getChildCount() == 1));
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(1);
        row.findViewById(R.id.conversation_item).performLongClick();
        ScreenTestSupport.clickText(ScreenTestSupport.lastPopup(home), "删除短信");
        ScreenTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getChildCount() == 1));
        assertEquals("[金融保险]", titles(list).toString());
        // the deleted sender stays gone when the full list is shown again after a search
        search.setText("验证码");
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getChildCount() == 0));
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[金融保险]", titles(list).toString());
    }

    /** Two new messages added to the search index before its thread runs are both found. */
    @Test
    public void searchFindsEveryNewMessage() throws Exception {
        final List<SearchResult2> found = new ArrayList<>();
        SearchHelper helper = new SearchHelper(app, null, (text, results) -> found.addAll(results));
        helper.addItem(new SmsUtils.SmsMessage(5, 5, "快递已到驿站", null, "10690001", 1, 0, "1760000400000"));
        helper.addItem(new SmsUtils.SmsMessage(6, 6, "快递明天送达", null, "10690002", 1, 0, "1760000500000"));
        helper.search("快递");
        assertTrue(ScreenTestSupport.idleUntil(() -> found.size() == 2));
        helper.release();
    }

    /** Deleting the only row in the SMS manager leaves the list empty, also when it is shown again after a search. */
    @Test
    public void deletingTheLastRowLeavesTheListEmpty() throws Exception {
        app.getContentResolver().delete(Uri.parse("content://sms/"), "address in (?,?)", new String[] {"95588", "95533"});
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onValue(1);
        final View page = home.getSupportFragmentManager().getFragments().get(1).getView();
        final RecyclerView list = page.findViewById(R.id.recycler);
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.conversation_item).performLongClick();
        ScreenTestSupport.clickText(ScreenTestSupport.lastPopup(home), "删除短信");
        ScreenTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // the reload after the delete finds no conversations
        assertTrue(ScreenTestSupport.idleUntil(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        EditText search = page.findViewById(R.id.et_search);
        search.setText("验证码");
        shadowOf(Looper.getMainLooper()).idle();
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", titles(list).toString());
    }

    /** A category row opens that category's conversations, one per sender. */
    @Test
    public void categoryListsItsConversations() {
        Intent intent = new Intent(app, CategoryConversationActivity.class).putExtra("conversation_category_type", 100001);
        CategoryConversationActivity category = Robolectric.buildActivity(CategoryConversationActivity.class, intent).setup().get();
        RecyclerView list = category.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("金融保险", ((TextView) category.findViewById(R.id.left_text)).getText().toString());
    }

    /** Delete broadcasts that another app sends with this app's actions change neither the SMS manager nor a category. */
    @Test
    public void otherAppsCannotDeleteFromTheLists() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onValue(1);
        final RecyclerView list = home.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler);
        assertTrue(ScreenTestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2));
        Intent intent = new Intent(app, CategoryConversationActivity.class).putExtra("conversation_category_type", 100001);
        CategoryConversationActivity category = Robolectric.buildActivity(CategoryConversationActivity.class, intent).setup().get();
        RecyclerView conversations = category.findViewById(R.id.recycler_view);

        Context other = ScreenTestSupport.otherApp();
        other.sendBroadcast(new Intent("cn.melvera.xin.DELETE_THREAD").putExtra("address", "1069088888"));
        other.sendBroadcast(new Intent("cn.melvera.xin.DELETE_THREAD").putExtra("conversation_category_type", 100001).putExtra("address", "95588"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[金融保险, 1069088888]", titles(list).toString());
        assertEquals(2, conversations.getAdapter().getItemCount());
    }

    /** A conversation shows the bank's bill as a card and sends a reply through the SMS manager. */
    @Test
    public void conversationShowsMessagesAndSends() throws Exception {
        Intent intent = new Intent(app, MessageActivity.class).putExtra("cn.melvera.xin.MessageActivity.EXTRA_SERVER_PORT", "95588");
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        final RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertTrue(ScreenTestSupport.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() == 1 && ScreenTestSupport.find(list.getChildAt(0), CardView.class) != null;
        }));
        ((EditText) chat.findViewById(R.id.sms_content)).setText("查询余额");
        chat.findViewById(R.id.send_msg_btn).performClick();
        assertEquals("95588", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
