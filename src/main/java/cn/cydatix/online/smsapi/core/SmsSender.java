/*
 * Writes messages into the device SMS provider, sends text messages through SmsManager, and
 * fetches messages for a bill id over HTTP. The static helpers can be called directly. An instance
 * is a one-shot HandlerThread: enqueueSend starts the thread, waits for the handler set in
 * onLooperPrepared, and queues a send. Handling that message sends the text and quits the looper.
 */
package cn.cydatix.online.smsapi.core;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import cn.cydatix.online.smsapi.LogManager;
import cn.cydatix.online.smsapi.StatEvent;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.PermissionHelper;
import cn.cydatix.online.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsSender extends HandlerThread {
    private static String LOG_TAG = "SmsSender";

    /**
     * Inserts a row of inbox type 1 marked unread, and a dateTime of 0 becomes the current time.
     * Returns the new row's Uri, or null if the insert throws.
     */
    private static Uri insertInboxMessage(Context context, String sender, String content, long dateTime, boolean addAppTag) {
        try {
            Uri message = null;
            ContentValues values = new ContentValues();
            values.put("address", sender);
            // The fixed subject marks rows written by this code.
            if(addAppTag) {
                values.put("subject", "SmsPlus");
            }

            values.put("type", "1");
            values.put("read", "0");
            values.put("body", content);
            if(dateTime == 0L) {
                dateTime = (new Date()).getTime();
            }

            values.put("date", Long.valueOf(dateTime));
            message = context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
            return message;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Works like insertInboxMessage, but the row has sent type 2, is marked read and is always
     * stamped with the current time.
     */
    private static Uri insertSentMessage(Context context, String addr, String body, boolean addAppTag) {
        try {
            Uri message = null;
            ContentValues values = new ContentValues();
            values.put("address", addr);
            if(addAppTag) {
                values.put("subject", "SmsPlus");
            }

            values.put("type", "2");
            values.put("read", "1");
            values.put("body", body);
            long dateTime = (new Date()).getTime();
            values.put("date", Long.valueOf(dateTime));
            message = context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
            return message;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * A stored preference value wins over the ConfigConstants default.
     */
    private static String getReceiveUrl(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String url = sp.getString("cn.cydatix.online.smsapi.url_receive_sms",null);
        if (url == null) {
            url = new String(ConfigConstants.DEFAULT_RECEIVE_SMS_URL);
        }
        return url;
    }

    /**
     * Deletes the SMS row with this _id; errors are swallowed.
     */
    public static void deleteMessage(Context context, int _id) {
        try {
            Uri deleteUri = Uri.parse("content://sms/" + _id);
            context.getContentResolver().delete(deleteUri, null, null);
        } catch(Exception e) {
        }

    }

    /**
     * Sends through SmsManager when the permission is held, splitting long text into parts.
     * Without the permission nothing is sent, and a permission request is made only if the context
     * is an Activity; exceptions are logged, not thrown.
     */
    public static void sendTextMessage(Context context, String addr, String msg)
    {
        try {
            if (PermissionHelper.hasSendSmsPermission(context)) {
                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> contents = smsManager.divideMessage(msg);
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                // The SENT and DELIVERED actions let broadcast receivers observe the outcome; each
                // list holds a single intent.
                sentIntents.add(PendingIntent.getBroadcast(context, 1, new Intent("cn.cydatix.online.smsapi.core.SmsSender.SENT"), 0));
                ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();
                deliverIntents.add(PendingIntent.getBroadcast(context, 2, new Intent("cn.cydatix.online.smsapi.core.SmsSender.DELIVERED"), 0));
                smsManager.sendMultipartTextMessage(addr, null, contents, sentIntents, deliverIntents);
                Log.d(LOG_TAG, "send via sms manager");
            } else {
                if (context instanceof Activity) {
                    PermissionHelper.requestPermissions(context, new String[]{Manifest.permission.SEND_SMS}, 1);
                }
            }
        } catch(Exception ex) {
            Log.d(LOG_TAG, ExceptionUtil.getStackTrace(ex));
        }
    }

    /**
     * Returns false when the request fails, parsing fails or Returncode is not "200". Otherwise it
     * records stat event 15 and inserts each returned message into the inbox with the app tag.
     */
    protected static boolean receiveViaHttp(Context context, String billId)
    {
        Map<String, String> requestParams = new HashMap();
        requestParams.put("Billid", billId);

        JSONObject result;
        try {
            byte[] byteContent = HttpUtil2.post(getReceiveUrl(context),requestParams,context);
            String sJson = new String(byteContent);
            result = new JSONObject(sJson);
            String code = result.optString("Returncode");
            if(!"200".equals(code)) {
                return false;
            }
        }
        catch(Exception e) {
            return false;
        }

        // once the server answered 200, failures while storing the messages still count as success
        try {
            Log.d(LOG_TAG, "receive sms via http");
            LogManager.enqueue(context, new StatEvent(context, 15));

            String message = result.optString("Returnmessage");
            if(message!=null && message.length()>0) {
                // Returnmessage holds records split by '|', each with '^'-separated content, time
                // and sender; "hi^t^123|x^t" yields one row, since the second record has only two
                // fields.
                String[] _t = message.split("\\|");
                for (int i=0;i<_t.length;i++) {
                    String[] sms = _t[i].split("\\^");
                    if (sms.length>=3) {
                        String content = sms[0];
                        // If parseTime yields 0, the inbox row gets the current time.
                        long dateTime = TimeUtil.parseTime(sms[1]);
                        String sender = sms[2];
                        // Records with empty content or sender are skipped.
                        if (content!=null && content.length()>0 && sender!=null&&sender.length()>0) {
                            insertInboxMessage(context, sender, content, dateTime, true);
                        }
                    }
                }
            }
        }
        catch(Exception e) { }
        return true;
    }

    /**
     * Set on the sender thread in onLooperPrepared and polled by enqueueSend on the caller's
     * thread; volatile makes the write visible to that loop.
     */
    private volatile Handler handler;
    private Context appContext;

    public SmsSender(Context context){
        super(LOG_TAG);
        // Keeps the context as given, so sendTextMessage can still see an Activity and request the
        // permission.
        this.appContext = context;
    }

    private void sendAndQuit(String number, String content)
    {
        DeviceInfo.getPhoneNumber(appContext);
        String iccId = DeviceInfo.getIccid(appContext);
        DeviceInfo.getProvinceCode(iccId);

        sendTextMessage(appContext, number, content);

        // Drops any other queued sends before quitting, so only the first queued message is sent
        // per thread run.
        if (handler!=null) {
            handler.removeMessages(3);
        }
        quit();
    }

    /**
     * Starts the thread on first use, then sleeps in 200 ms steps until handler exists;
     * interruptions are ignored and the wait continues.
     */
    public void enqueueSend(String number, String content)
    {
        if (!isAlive()) {
            start();
            getLooper();
        }

        while (handler==null) {
            try {
                sleep(200);
            } catch (InterruptedException e) {
            }
        }

        // The message carries Object[]{number, content} under what 3, which handleMessage unpacks
        // without checking what.
        Object [] params = new Object[2];
        params[0] = number;
        params[1] = content;
        Message m = handler.obtainMessage(3, params);
        m.sendToTarget();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object [] params = (Object[])msg.obj;
                String number = (String)params[0];
                String content = (String)params[1];
                sendAndQuit(number, content);
            }
        };
    }
}
