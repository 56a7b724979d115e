package cn.melvera.xin.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import cn.melvera.xin.database.SmsDatabase;
import cn.melvera.xin.util.NotificationHelper;
import cn.melvera.xin.util.PortPreferences;
import cn.melvera.xin.util.SmsUtils;
import cn.melvera.xin.util.TextMatcher;

/**
 * A new SMS from a service number (extra "new_sms"): coupons and verification codes are stored
 * under their category in SmsDatabase, the sender of any other known category is remembered.
 */
public class NewArriveSmsHandleService extends IntentService {

    public NewArriveSmsHandleService() {
        super("NewArriveSmsHandleService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(-100001, NotificationHelper.createDefaultNotification(this));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SmsUtils.SmsMessage sms = intent == null ? null : (SmsUtils.SmsMessage) intent.getParcelableExtra("new_sms");
        if (sms == null) {
            return;
        }
        int category = TextMatcher.classify(sms.getBody());
        if (category == 100006 || category == 100007) {
            SmsDatabase.getInstance(this).insert(sms, category);
        } else {
            PortPreferences.savePort(this, category, sms.getAddress());
        }
    }
}
