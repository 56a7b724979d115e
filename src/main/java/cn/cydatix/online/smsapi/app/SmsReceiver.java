package cn.cydatix.online.smsapi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.cydatix.online.util.ExceptionUtil;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(SmsReceiver.class.getSimpleName(), "receive sms broadcast");
        int type = intent.getIntExtra("type", -1);
        if (type != 1) {
            return;
        }

        // 启动Service来处理短信流程
        try {
            Intent serviceIntent = new Intent(context, SmsResponseService.class);
            serviceIntent.putExtra("id", intent.getIntExtra("id", -1));
            serviceIntent.putExtra("threadId", intent.getIntExtra("threadId", -1));
            serviceIntent.putExtra("address", intent.getStringExtra("address"));
            serviceIntent.putExtra("body", intent.getStringExtra("body"));
            serviceIntent.putExtra("date", intent.getStringExtra("date"));
            serviceIntent.putExtra("read", intent.getIntExtra("read", -1));
            serviceIntent.putExtra("type", type);
            serviceIntent.setAction(intent.getAction());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Log.e(SmsReceiver.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
        }
    }
}
