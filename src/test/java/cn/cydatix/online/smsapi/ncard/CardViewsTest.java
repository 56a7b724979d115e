package cn.cydatix.online.smsapi.ncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import cn.cydatix.online.smsapi.NCardViewHelper;
import cn.cydatix.online.smsapi.entity.CardView;
import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.smsapi.entity.SmsProgress;
import cn.cydatix.online.smsapi.nc.card.CardViewImpl;
import cn.cydatix.online.smsapi.ui.widget.ExpandCollapseLayout;
import cn.cydatix.online.smsapi.ui.widget.MultiLineTextView;
import cn.cydatix.online.util.ConfigConstants;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardViewsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NCardViewHelper helper = NCardViewHelper.getInstance(ctx);
    private static int ids;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @After
    public void destroy() {
        helper.destroy();
    }

    /** Card data as CardParseEngine fills it for a matched message in exact mode (keys keep "txt_"). */
    private static SmsCardData card(int styleId, String... kv) {
        SmsCardData d = new SmsCardData();
        d.setPort("10086");
        d.setServerName("服务号");
        d.setSmsText("【服务号】短信原文，共计一段文字。");
        d.setMatched(true);
        d.setMenuList(new ArrayList<>(Arrays.asList(new Menu(1, "查看", "5", "http://127.0.0.1/m"))));
        d.setSceneType("场景");
        d.setNeedShare(true);
        d.setMessageDate(1500);
        d.setPrimaryColor("#3D8AF7");
        d.getBundle().put("safeType", 0);
        d.setModelId(7);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        d.setKeyValueMap(map);
        d.setProgressList(new ArrayList<SmsProgress>());
        d.setStyleId(styleId);
        d.setId(++ids + "1500");
        return d;
    }

    private static SmsCardData fraud() {
        SmsCardData d = card(0);
        d.setMatched(false);
        d.setFraud(true);
        d.setKeyValueMap(null);
        d.setMenuList(new ArrayList<>(Arrays.asList(new Menu(2, "标记为诈骗短信", "6", "spam_10086*【服务号】短信原文*1500"))));
        return d;
    }

    private static void draw(View v) {
        v.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private CardView bound(SmsCardData data) {
        CardView v = helper.obtainCardView(ctx, helper.getCardType(data), null);
        assertTrue(v.onUpdate(data));
        draw(v);
        return v;
    }

    /** Each type from its style, built, bound, drawn; then the header toggle is saved and restored on a rebind. */
    @Test
    public void everyCardTypeBuildsBindsDrawsAndKeepsItsHeaderToggle() {
        SmsProgress flow = new SmsProgress("流量", 10, 4, 6, "GB");
        SmsCardData progress = card(10024, "txt_套餐", "畅享");
        progress.setProgressList(new ArrayList<>(Arrays.asList(flow)));
        Object[][] cases = {
                {0, fraud()},
                {1, card(10001, "txt_户名", "张三", "txt_金额", "12元")},
                {2, card(10002, "txt_账单金额", "100.00", "txt_还款日", "5月1日", "txt_最低还款", "10.00")},
                {3, progress},
                {4, card(10047, "txt_优惠内容", "满百减十", "txt_提示", "限本店")},
                {5, card(10087, "txt_发件人", "李四", "txt_邮件标题", "周报")},
                {6, card(10009, "txt_影片名称", "电影", "txt_观影时间", "19:30", "txt_取票码", "8888")},
                {7, card(10007, "txt_出发机场", "首都", "txt_出发时间", "08:30:00", "txt_出发日期", "5月1日", "txt_航班号", "CA1")},
                {8, card(10026, "txt_内容", "一段")},
                {9, card(10005, "txt_出发地", "北京", "txt_发车时间", "09:00", "txt_发车日期", "5月2日", "txt_车次", "G1")},
                {10, card(10018, "txt_验证码", "123456", "txt_有效期", "5分钟")},
                {11, card(11000, "txt_1", "满意", "txt_2", "不满意", "txt_引导语", "请评价")},
                {99, card(11001, "txt_优惠名称", "九折券", "txt_有效期", "5月31日")},
                {100, card(11002, "txt_标题", "副标题")},
                {1, card(10002, "txt_账单金额", "100.00")},
                {8, card(10002)},
        };
        for (Object[] c : cases) {
            SmsCardData data = (SmsCardData) c[1];
            int type = helper.getCardType(data);
            assertEquals(c[0], type);
            CardView v = bound(data);
            assertTrue("type " + type, v.getMeasuredHeight() > 0);
            View body = ((CardViewImpl) v).getCardPresenter().getView();
            assertEquals(View.VISIBLE, body.getVisibility());
            assertNotNull(((ImageView) v.findViewById(2)).getDrawable());
            v.findViewById(2).performClick();
            assertEquals(View.GONE, body.getVisibility());
            assertSame(v, helper.obtainCardView(ctx, type, v));
            assertTrue("rebind " + type, v.onUpdate(data));
            assertEquals(View.GONE, body.getVisibility());
            CardView other = bound(data);
            assertEquals(View.GONE, ((CardViewImpl) other).getCardPresenter().getView().getVisibility());
        }
    }

    /** 更多 on a long table opens it and stays open on a rebind, and it does not move the header toggle. */
    @Test
    public void moreOpensTheTableAndIsKeptApartFromTheHeaderToggle() {
        SmsCardData data = card(10001, "txt_a", "1", "txt_b", "2", "txt_c", "3", "txt_d", "4", "txt_e", "5", "txt_f", "6", "txt_g", "7");
        CardView v = bound(data);
        View body = ((CardViewImpl) v).getCardPresenter().getView();
        ExpandCollapseLayout more = ScreenTestSupport.find(body, ExpandCollapseLayout.class);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertTrue(!more.getState());
        more.performClick();
        assertTrue(more.getState());
        assertTrue(v.onUpdate(data));
        assertEquals(View.VISIBLE, body.getVisibility());
        assertTrue(more.getState());
        v.findViewById(2).performClick();
        assertTrue(v.onUpdate(data));
        assertEquals(View.GONE, body.getVisibility());
        assertTrue(more.getState());
    }

    /** A menu button goes through the ActionProcessor to the host, the share icon offers a picture of the card, and an evaluate menu sends the chosen option. */
    @Test
    public void menuButtonsReachTheActionProcessor() {
        final List<String> got = new ArrayList<>();
        CardView v = bound(card(10001, "txt_户名", "张三"));
        v.setLoadUrlCallback((url, title) -> got.add(title + " " + url));
        ScreenTestSupport.find(v, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("查看 http://127.0.0.1/m"), got);
        // FileProvider keeps each authority's roots for the process; this test's cache folder is new.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        ((ViewGroup) v.findViewById(2).getParent()).getChildAt(3).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        SmsCardData options = card(11000, "txt_引导语", "请评价", "txt_1", "满意", "txt_2", "不满意");
        Menu evaluate = new Menu(3, "提交", "6", "");
        evaluate.setEvaluate(true);
        options.setMenuList(new ArrayList<>(Arrays.asList(evaluate)));
        CardView o = bound(options);
        o.setSendMessageProxy((port, content) -> got.add(port + ":" + content));
        o.findViewWithTag("txt_2").performClick();
        ScreenTestSupport.find(o, Button.class).performClick();
        assertEquals("10086:2", got.get(1));
    }

    /** Marking a fraud card reports it; on success the watermark shows and the menu becomes the guide link. */
    @Test
    public void markingFraudShowsTheWatermarkAndTheGuideLink() throws Exception {
        final List<String> got = new ArrayList<>();
        SmsCardData data = fraud();
        CardView v = bound(data);
        v.setLoadUrlCallback((url, title) -> got.add(title + " " + url));
        View watermark = ScreenTestSupport.find(((CardViewImpl) v).getCardPresenter().getView(), ImageView.class);
        assertEquals(View.GONE, watermark.getVisibility());
        ScreenTestSupport.find(v, Button.class).performClick();
        for (int i = 0; i < 200 && data.getBundle().get("show_watermarker") == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, watermark.getVisibility());
        Button guide = ScreenTestSupport.find(v, Button.class);
        assertEquals("防诈骗秘笈", guide.getText().toString());
        guide.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("防诈骗秘笈 " + new String(ConfigConstants.FRAUD_TIPS_URL)), got);
    }

    /** The text card warns of a flagged message, and the same card rebound to another message drops that warning. */
    @Test
    public void textCardWarningFollowsItsMessage() {
        SmsCardData flagged = fraud();
        flagged.getBundle().put("safeType", 2);
        CardView v = bound(flagged);
        View body = ((CardViewImpl) v).getCardPresenter().getView();
        TextView subtitle = (TextView) ((ViewGroup) body.findViewById(1)).getChildAt(1); // title, then subtitle
        assertEquals("提示：疑似诈骗短信，请谨慎操作！", subtitle.getText().toString());
        assertSame(v, helper.obtainCardView(ctx, 0, v));
        assertTrue(v.onUpdate(fraud()));
        assertEquals("", subtitle.getText().toString());
    }

    /** The popup form takes the detail header with the views the host wires up, and text measured with no width (ShareCardView) keeps whole lines. */
    @Test
    public void popupFormAndShareMeasure() {
        CardView v = bound(card(10002, "txt_账单金额", "100.00", "txt_还款日", "5月1日"));
        assertTrue(v.setPopup());
        for (String tag : new String[]{"LOGO", "SERVER", "HELP_TV", "HELP_IV", "SAVE"}) {
            assertNotNull(tag, v.findViewWithTag(tag));
        }
        draw(v);
        assertTrue(v.getMeasuredHeight() > 0);
        MultiLineTextView text = new MultiLineTextView(ctx);
        text.setText("短信原文");
        text.measure(0, 0);
        assertEquals(1, text.getLineCount());
    }
}
