/*
 * Logs each broadcast it receives at debug level, tagged with the class's simple name, and does
 * nothing else.
 */
package cn.cydatix.online.smsapi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortCutResultReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(ShortCutResultReceiver.class.getSimpleName(), "onReceive: " + intent);
    }
}
