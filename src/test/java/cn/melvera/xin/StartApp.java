package cn.melvera.xin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The start command's host (not a test: surefire runs it only when asked, -Dtest=StartApp).
 * Android would create MyApplication from the manifest and open the launcher activity; Robolectric
 * does the same here, with the server stand-in on this machine. Each screen the app opens on its
 * own is followed; its text (and the text of the page in each WebView) is printed and a picture of its window is
 * written to target/start. As on a device, the system's SMS store (the stand-in stubs/sms) holds an inbox, the
 * messages of -Dstart.sms=<file> (default stubs/sms/data/inbox.txt), and the manifest's providers are up
 * before the first activity.
 * On the first start the guide shows; swiping through it, as a person would, leads to the home screen.
 * -Dstart.screen=<activity class> opens another screen of the manifest instead, with
 * -Dstart.extras=key=value;key=value as its string extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private int shown;

    @Test
    public void start() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        fillInbox(app);
        ScreenTestSupport.startProviders();
        String screen = System.getProperty("start.screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, screen);
            for (String pair : System.getProperty("start.extras", "").split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Activity activity = null;
        while (intent != null && shown < 8) {
            if (REQUEST_PERMISSIONS.equals(intent.getAction()) && activity != null) {
                allow(activity);
            } else if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
                show(activity);
            } else {
                System.out.println("--> leaves the app: " + intent);
            }
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && screen.isEmpty() && swipeThrough(activity)) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** One message a line: the sender, a tab, the text; a minute apart, the last a minute ago. {+N}: the date N days on. */
    private static void fillInbox(Application app) throws Exception {
        ScreenTestSupport.setUpSmsProvider();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start.sms", "stubs/sms/data/inbox.txt")));
        Map<String, Integer> threads = new HashMap<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < lines.size(); i++) {
            String[] fields = lines.get(i).split("\t", 2);
            if (fields.length < 2 || fields[0].startsWith("#")) {
                continue;
            }
            String body = Pattern.compile("\\{\\+(\\d+)}").matcher(fields[1]).replaceAll(m ->
                    new SimpleDateFormat("M月d日").format(new Date(now + Long.parseLong(m.group(1)) * 86400000L)));
            ScreenTestSupport.addSms(app, threads.computeIfAbsent(fields[0], a -> threads.size() + 1), fields[0], body,
                    now - (lines.size() - i) * 60000L);
        }
    }

    /** The system's permission dialog, answered as a person who allows everything it asks. */
    private void allow(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        System.out.println("--> allowed " + String.join(", ", request.requestedPermissions));
        show(activity);
    }

    private void show(Activity activity) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("=== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        printTexts(root, "  ");
        shown++;
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, shown + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("    picture: " + png.getPath());
        }
    }

    private static void printTexts(View view, String indent) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        String page = view instanceof WebView ? pageText((WebView) view) : "";
        if (!page.isEmpty()) {
            System.out.println(indent + page.replace("\n", "\n" + indent));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** The text of the page the WebView has loaded, without its tags: one line a block (row, paragraph, heading). */
    private static String pageText(WebView view) throws Exception {
        ShadowWebView web = shadowOf(view);
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? web.getLastLoadData().data
                : web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("http")
                ? new String(new URL(web.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        return html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "").replaceAll("(?i)<(br|p|div|h\\d|tr|li)\\b", "\n$0")
                .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").replaceAll("[ \\t]+", " ").replaceAll(" ?\n[\\s]*", "\n").trim();
    }

    /** Swipes a full-screen pager from its first page past its last, as a person's finger would. */
    private boolean swipeThrough(Activity activity) {
        if (activity == null) {
            return false;
        }
        ViewPager pager = ScreenTestSupport.find(activity.getWindow().getDecorView(), ViewPager.class);
        if (pager == null || pager.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            drag(pager);
        }
        return true;
    }

    private void drag(ViewPager pager) {
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, from - step * pager.getWidth() * 0.08f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, from - pager.getWidth() * 0.8f, y, 0));
        // The pager settles as the display's frames draw it: a second of frames.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
