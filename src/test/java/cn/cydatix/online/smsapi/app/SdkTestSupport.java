package cn.cydatix.online.smsapi.app;

import stubsms.SmsProvider;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

/** Test helpers: an SMS provider ("sms") in memory and a wait for worker threads and the main looper. */
final class SdkTestSupport {

    static void setUpSmsProvider() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /** A telephony SMS service (subscription 1, no IMS), so SmsManager can divide and send. */
    @SuppressWarnings("unchecked")
    static void setUpSmsService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Class<?> type = Class.forName("com.android.internal.telephony.ISms");
        Object service = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) type, (IInterface) service);
    }

    static long addSms(Context context, int threadId, String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        return ContentUris.parseId(context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values));
    }

    /** The next service started of this class, passing over the others the app starts. */
    static Intent nextStartedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Lets background threads post their results, then runs the main looper; repeated for chains. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first view of the type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first TextView under root showing exactly this text. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
