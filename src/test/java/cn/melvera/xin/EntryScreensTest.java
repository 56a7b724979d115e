package cn.melvera.xin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.melvera.xin.model.ScheduleClip;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    /** The first start shows the guide, swiping past its last page opens home, and later starts go straight there. */
    @Test
    public void guideOnFirstStartThenHome() {
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertFalse(first.isFinishing());
        ViewPager pager = first.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        List<ViewPager.OnPageChangeListener> listeners = ReflectionHelpers.getField(pager, "mOnPageChangeListeners");
        listeners.get(0).onPageScrolled(3, 0, 0);
        listeners.get(0).onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listeners.get(0).onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue(first.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home has the two tabs, todo and SMS manager, and the title bar switches between them. */
    @Test
    public void homeHasTwoTabs() {
        ScreenTestSupport.setUpSms();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("待办", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("短信管理", pager.getAdapter().getPageTitle(1).toString());
        home.onValue(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.et_search).isShown());
    }

    /** With no SMS of its senders the category screen has nothing to show and closes with RESULT_OK. */
    @Test
    public void categoryWithoutMessagesCloses() {
        ScreenTestSupport.setUpSms();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryConversationActivity.class).putExtra("conversation_category_type", 100002);
        CategoryConversationActivity category = Robolectric.buildActivity(CategoryConversationActivity.class, intent).setup().get();
        assertTrue(category.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
    }

    /** After recreate() (a font change) an edited reminder still reaches the todo tab that is shown. */
    @Test
    public void homeForwardsEditsAfterRecreate() throws Exception {
        ScreenTestSupport.setUpSms();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        ScheduleClip clip = new ScheduleClip();
        clip.setState(1);
        controller.get().onActivityResult(0, 101, new Intent().putExtra("newClipData", clip).putExtra("oldClipData", clip));
        assertTrue(ScreenTestSupport.idleUntil(() -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("cn.melvera.xin.add_sheduleclip".equals(sent.getAction())) return true;
            }
            return false;
        }));
    }

    /** The web page screen loads the page it is given under its title. */
    @Test
    public void webPageLoadsItsAddress() throws Exception {
        String url = StubServer.shared().baseUrl() + "/page/privacy";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_URL", url)
                .putExtra("cn.cydatix.online.smsapi.app.MessageMenuActivity.PAGE_TITLE", "隐私权政策");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_page)).getLastLoadedUrl());
        assertEquals("隐私权政策", ((TextView) web.findViewById(R.id.title_bar).findViewWithTag("center")).getText().toString());
    }

    /** The timetable screen posts the train number and shows the stand-in's table of stops. */
    @Test
    public void trainTimetableForATrainNumber() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainScheduleActivity.class).putExtra("train_number", "G101");
        TrainScheduleActivity train = Robolectric.buildActivity(TrainScheduleActivity.class, intent).setup().get();
        final WebView page = train.findViewById(R.id.webView);
        assertTrue(ScreenTestSupport.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("G101") && html.contains("<table"));
        List<Map<String, String>> posted = StubServer.shared().receivedParams("/app/train_schedule");
        assertEquals("G101", posted.get(posted.size() - 1).get("trainNo"));
    }
}
