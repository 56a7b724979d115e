package cn.com.drateria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.com.drateria.autoidfy.txtidfy.TxtIdentifyApi;
import cn.com.drateria.base.utils.ThreadUtil;
import cn.melvera.xin.ScreenTestSupport;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helpers: wait for the library's worker and main thread, and an inbox message. */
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

    /** An inbox message in the thread of its sender. */
    public static void addInboxSms(Context context, String address, String body, long date) {
        ScreenTestSupport.addSms(context, Math.abs(address.hashCode() % 1000), address, body, date);
    }
}
