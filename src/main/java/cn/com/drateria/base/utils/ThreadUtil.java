package cn.com.drateria.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One serial worker thread, so the engine build and later identifications run in order, and posts
 * to the main thread.
 */
public class ThreadUtil {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void runOnWorkThread(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
