package cn.com.drateria;

import stubsms.SmsProvider;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;
import cn.com.drateria.base.utils.ThreadUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Test helpers: wait for the library's worker and main thread, and an SMS provider ("sms"). */
public final class FraudTestSupport {

    /** Runs the worker's queue and then the main looper, three times (worker → UI → worker chains). */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            ThreadUtil.runOnWorkThread(done::countDown);
            done.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The keyword engine built from the stand-in's rules. */
    public static void initEngine(Context context) throws InterruptedException {
        drain();
        TxtIdentifyApi.init(context);
        drain();
    }

    public static void setUpSmsProvider() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    public static Uri addInboxSms(Context context, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("thread_id", Math.abs(address.hashCode() % 1000));
        return context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }
}
