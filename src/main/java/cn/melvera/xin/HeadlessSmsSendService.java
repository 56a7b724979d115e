package cn.melvera.xin;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import cn.cydatix.online.smsapi.core.SmsSender;

/**
 * The quick reply (RESPOND_VIA_MESSAGE) that the system asks of the default SMS app, for example
 * from an incoming call: sends the text to the recipients in the intent's sms:/smsto: address.
 * Android offers the default-SMS role, which SmsUtils asks for before deleting, only to an app
 * that has this service beside SmsReceiver, MmsReceiver and ComposeSmsActivity.
 */
public class HeadlessSmsSendService extends IntentService {

    public HeadlessSmsSendService() {
        super("HeadlessSmsSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        String text = intent == null ? null : intent.getStringExtra(Intent.EXTRA_TEXT);
        if (uri == null || text == null || text.isEmpty()) {
            return;
        }
        for (String address : uri.getSchemeSpecificPart().split("[,;]")) {
            if (!address.trim().isEmpty()) {
                SmsSender.sendTextMessage(this, address.trim(), text);
            }
        }
    }
}
