package cn.cydatix.online.smsapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
                DaDatabaseHelper.getInstance(context).insert(event);
            }
        });
    }

    /**
     * Terminal mode: uploads the stored events now.
     */
    public static void flushTerminal(Context context) {
        Intent intent = new Intent(context, DaService.class);
        // DaService runs in the foreground from Android 8.0 on, as its alarm starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
