package cn.cydatix.online.smsapi.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by SmsObserver when the provider gives no latest message: bringing the process to the
 * foreground for a moment, then closing at once.
 */
public class NuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
