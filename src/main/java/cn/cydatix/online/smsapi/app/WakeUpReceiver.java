package cn.cydatix.online.smsapi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class WakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent bgService = new Intent(context, SmsBackgroundService.class);
                context.startService(bgService);
            }
        } catch (Exception e) {

        }
        Log.d(WakeUpReceiver.class.getSimpleName(), "onReceive");
    }
}
