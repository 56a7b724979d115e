package cn.cydatix.online.smsapi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.SmsPlus;
import cn.cydatix.online.smsapi.SmsPlus4App;
import cn.cydatix.online.util.ConfigConstants;
import cn.melvera.xin.ScreenTestSupport;
import stubserver.StubServer;

/** Sender search, the about page with its JavaScript bridge, and the shortcut popup. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the SDK singletons this test starts (port regular, cache registry) keep its context.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkPagesTest {
    private static final String ABOUT_ASSET = "file:///android_asset/abt.html";
    private Application app;

    /** Before the app starts, so every address it reads names this sandbox's stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchFindsASenderAndOpensIt() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = ScreenTestSupport.find(activity.getWindow().getDecorView(), EditText.class);
        input.setText("工商");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SdkTestSupport.settle();
        ListView results = ScreenTestSupport.find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("95588", open.getStringExtra(MessageActivity.EXTRA_SERVER_PORT));
        assertEquals("中国工商银行", open.getStringExtra(MessageActivity.EXTRA_SERVER_NAME));

        // a second search finds nothing; a tap on the screen then lays out an empty list
        input.setText("招商");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SdkTestSupport.settle();
        int[] at = new int[2];
        results.getLocationInWindow(at);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 20, 0));
        assertEquals(0, results.getCount());
    }

    @Test
    public void aboutPageFallsBackToItsAssetAndItsBridgeSwitchesAndRefreshes() throws Exception {
        SmsPlus4App.enableCardMessage(app);
        MessageMenuActivity activity = Robolectric.buildActivity(MessageMenuActivity.class).setup().get();
        WebView web = ScreenTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        String about = new String(ConfigConstants.DEFAULT_ABOUT_URL);
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, about, null);
        // the page itself fails to load
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame"));
        client.onReceivedHttpError(web, page, null);
        assertEquals(ABOUT_ASSET, shadow.getLastLoadedUrl());
        client.onPageStarted(web, ABOUT_ASSET, null);
        client.onPageFinished(web, ABOUT_ASSET);
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:update_cashe_end("));

        MessageSettingJsCallback bridge = (MessageSettingJsCallback) shadow.getJavascriptInterface("Android");
        bridge.setCardMessageEnable(false);
        bridge.setSpamEnable(true);
        assertFalse(SmsPlus4App.isCardEnabled(app));
        assertTrue(SmsPlus.isSpamEnabled(app));
        bridge.updateCache();
        for (int i = 0; i < 300 && CacheListenerRegistry.getCacheEndTime(app) == 0; i++) {
            Thread.sleep(100);
        }
        SdkTestSupport.settle();
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:update_cashe_end(\"20"));
    }

    @Test
    public void shortcutPopupPinsTheConversationShortcut() {
        ShortCutPopupActivity activity = Robolectric.buildActivity(ShortCutPopupActivity.class).setup().get();
        activity.findViewById(4).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        assertEquals(ConversationActivity.class.getName(),
                manager.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }
}
