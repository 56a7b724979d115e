package cn.melvera.xin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tap on a push notification (API 26+): PushService sends the screen to open as an extra.
 */
public class PushClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = intent.getParcelableExtra("cn.xin.cmos.push.EXTRA_INTENT");
        if (target != null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        }
    }
}
