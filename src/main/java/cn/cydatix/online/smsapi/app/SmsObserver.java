/*
 * Watches for content changes and, on each one, decides whether the latest SMS is new by comparing
 * it with an id and timestamp kept in the default SharedPreferences. A new message triggers
 * PopupRule.resolveRule, updates the stored pair, and is broadcast only to receivers inside this
 * app's package. The constructor stores the latest message as the baseline on a background thread,
 * so messages already present at registration are not reported as new. The constructor and
 * onChange share the same two preference keys.
 */
package cn.cydatix.online.smsapi.app;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.cydatix.online.util.ExceptionUtil;
import cn.melvera.xin.util.SmsUtils;

public class SmsObserver extends ContentObserver {
    /**
     * Suffixes only: the full action is the package name plus the suffix, as built by
     * getActionSmsNew and getActionSmsRead; onChange sends only the new-message action.
     */
    public static final String ACTION_SMS_READ = ".SMS_READ";
    public static final String ACTION_SMS_NEW = ".SMS_NEW";
    public static final String KEY_ID = "id";
    public static final String KEY_THREAD_ID = "threadId";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_BODY = "body";
    public static final String KEY_DATE = "date";
    public static final String KEY_READ = "read";
    public static final String KEY_TYPE = "type";
    public static final int VALUE_READ_SMS = 1;
    public static final int VALUE_RECEIVE_SMS = 1;
    public static final String PREF_LAST_SMS_MMS_ID = "cn.cydatix.online.smsapi.last_sms_mms_id";
    public static final String PREF_LAST_SMS_MMS_TIME = "cn.cydatix.online.smsapi.last_sms_mms_time";
    public static final String PREF_UNREAD_SMS_MMS_IDS = "cn.cydatix.online.smsapi.unread_sms_mms_ids";

    private Context context;
    /**
     * Baseline time for comparisons: first the construction time, then replaced in every onChange
     * by the stored preference time when one exists.
     */
    private long startTime;

    public SmsObserver(Handler handler, final Context context) {
        super(handler);
        this.context = context;
        startTime = System.currentTimeMillis();
        // The baseline query runs off the calling thread. An onChange arriving before it finishes
        // compares against whatever the preferences already hold, and a missing id reads as 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveLastSmsState(context);
            }
        }).start();
    }

    private void saveLastSmsState(Context context) {
        try {
            SmsUtils.SmsMessage sms = SmsUtils.getLatestSms(context);
            if (sms != null) {
                int id = sms.getId();
                // Long.valueOf throws on a non-numeric date; this happens before either write, so
                // the catch-all leaves both stored values untouched.
                long time = Long.valueOf(sms.getDate());
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_LAST_SMS_MMS_ID, id).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_SMS_MMS_TIME, time).apply();
            }
        } catch (Exception e) {
        }
    }

    private void sendSmsBroadcast(Context context, String action, SmsUtils.SmsMessage sms) {
        Intent intent = new Intent();
        intent.setAction(action);
        // setPackage restricts delivery of the broadcast to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_ID, sms.getId());
        intent.putExtra(KEY_THREAD_ID, sms.getThreadId());
        intent.putExtra(KEY_ADDRESS, sms.getAddress());
        intent.putExtra(KEY_BODY, sms.getBody());
        intent.putExtra(KEY_DATE, sms.getDate());
        intent.putExtra(KEY_READ, sms.getRead());
        intent.putExtra(KEY_TYPE, sms.getType());
        context.sendBroadcast(intent);
    }

    public static String getActionSmsNew(Context context) {
        return context.getPackageName() + SmsObserver.ACTION_SMS_NEW;
    }

    public static String getActionSmsRead(Context context) {
        return context.getPackageName() + SmsObserver.ACTION_SMS_READ;
    }

    /**
     * The signature permission that the receivers of these in-app broadcasts ask of the sender, so
     * that other apps cannot send them: "<pkg>.permission.SMS_BROADCAST", declared in the manifest.
     */
    public static String getBroadcastPermission(Context context) {
        return context.getPackageName() + ".permission.SMS_BROADCAST";
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        try {
            SmsUtils.SmsMessage sms = SmsUtils.getLatestSms(context);
            // When no latest message is found, NuActivity is started in a new task (required when
            // starting from a non-activity context) and the query is run once more.
            if(null==sms){
                Intent intent = new Intent(context.getApplicationContext(), NuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                sms = SmsUtils.getLatestSms(context);
            }
            // With no message the id is 0 and the time is Long.MAX_VALUE; an unparsable date also
            // leaves the time at Long.MAX_VALUE.
            int id = (null == sms) ? 0 : sms.getId();
            long time = Long.MAX_VALUE;
            if (null != sms) {
                try {
                    time = Long.valueOf(sms.getDate());
                } catch (Exception e) {
                }
            }
            int type = (null == sms) ? 0 : sms.getType();
            int lastId = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_LAST_SMS_MMS_ID, 0);
            startTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_SMS_MMS_TIME, startTime);

            //如果没有lastId,以时间为准，否则以id为准。
            if (lastId >= id && time > startTime) {
                lastId = 0;
            }

            boolean isOldSms;
            if (lastId == 0) {
                // With lastId 0, only an id of 0 or below is old by id, which covers the
                // no-message case; otherwise the message must be dated after the stored time.
                isOldSms = id <= lastId || time <= startTime;
            } else {
                // A negative stored id makes every message count as old.
                isOldSms = lastId < 0 || id <= lastId;
            }
            if (!isOldSms) {
                Log.d("SmsObserver", "handle new with SmsObserver:" + this.toString() + " lastId:" + lastId
                        + " latestId:" + id + " lastTime:" + startTime + " latestTime:" + time);
                // The preferences are written only after resolveRule returns and before the
                // broadcast. If resolveRule throws, nothing is stored or sent, and the same
                // message is judged again on the next change.
                PopupRule.resolveRule(context);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_LAST_SMS_MMS_ID, id).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_SMS_MMS_TIME, time).apply();
                sendSmsBroadcast(context, getActionSmsNew(context), sms);
            }
        } catch (Exception e) {
            // Exceptions are logged here and do not propagate out of onChange.
            Log.e("SmsObserver", ExceptionUtil.getStackTrace(e));
        }
    }
}
