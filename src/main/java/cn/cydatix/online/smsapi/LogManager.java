package cn.cydatix.online.smsapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import cn.cydatix.online.smsapi.core.DaDatabaseHelper;
import cn.cydatix.online.smsapi.core.DaService;

/**
 * Stores the SDK's statistics events (core.DaDatabaseHelper) on a background thread; core.DaService
 * uploads them.
 */
public class LogManager {
    private static Handler handler;

    private static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("LogManager");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void enqueue(final Context context, final StatEvent event) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                event.collectDeviceInfo();
                DaDatabaseHelper.getInstance(context).insert2(event);
            }
        });
    }

    /**
     * Terminal mode: uploads the stored events now.
     */
    public static void flushTerminal(Context context) {
        context.startService(new Intent(context, DaService.class));
    }
}
