package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.cydatix.online.smsapi.entity.CheckResult;
import cn.cydatix.online.smsapi.interfaces.CallManager;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.NetworkUtil;

import org.json.JSONObject;

/**
 * The phone-number mark database (db cn_cydatix_online_smsapi_call.db, table mark): marks of
 * numbers that call in, looked up for the incoming-call window. Its rows are the suspicious-call
 * library, downloaded when the server has a newer version than the stored one.
 */
public class CallManagerImpl implements CallManager {
    private SQLiteOpenHelper helper;

    private synchronized SQLiteOpenHelper getHelper(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "cn_cydatix_online_smsapi_call.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS mark (phone TEXT PRIMARY KEY, attribution TEXT,"
                            + " carrier INTEGER, sms_type INTEGER, mark_type INTEGER, tag_count INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    @Override
    public void createDatabase(final Context context, final boolean shouldDownloadWhenMobile) {
        getHelper(context).getWritableDatabase();
        new Thread() {
            @Override
            public void run() {
                update(context.getApplicationContext(), shouldDownloadWhenMobile);
            }
        }.start();
    }

    /**
     * Asks the id-28 address for the library's version ({"Returncode":"200","fileversion":N,
     * "hosturl":...}). A newer one is downloaded on Wi-Fi, or on mobile when allowed, as lines
     * "phone|attribution|carrier|sms_type|mark_type|tag_count" that replace the table's rows. Any
     * failure keeps the stored library and version.
     */
    private void update(Context context, boolean allowMobile) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String url = sp.getString("cn.cydatix.online.smsapi.url_call_version", null);
            if (url == null) {
                url = new String(ConfigConstants.CALL_VERSION_URL);
            }
            JSONObject jo = new JSONObject(new String(HttpUtil2.post(url, null, context)));
            long version = jo.optLong("fileversion", -1);
            boolean netAllowed = NetworkUtil.isWifiConnected(context) || (allowMobile && NetworkUtil.isMobileConnected(context));
            if (!"200".equals(jo.optString("Returncode")) || !netAllowed
                    || version <= sp.getLong("cn.cydatix.online.smsapi.pref_call_version", -1)) {
                return;
            }
            String[] lines = new String(HttpUtil2.getBytes(jo.getString("hosturl")), "UTF-8").split("\n");
            SQLiteDatabase db = getHelper(context).getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("mark", null, null);
                for (String line : lines) {
                    String[] row = line.split("\\|", -1);
                    if (row.length == 6) {
                        db.execSQL("INSERT OR REPLACE INTO mark (phone, attribution, carrier, sms_type, mark_type, tag_count)"
                                + " VALUES (?, ?, ?, ?, ?, ?)", row);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            sp.edit().putLong("cn.cydatix.online.smsapi.pref_call_version", version).apply();
        } catch (Exception e) {
            Log.e("CallManagerImpl", ExceptionUtil.getStackTrace(e));
        }
    }

    @Override
    public void queryCheckResult(Context context, boolean shouldDownloadWhenMobile, CheckResult result) {
        Cursor c = getHelper(context).getReadableDatabase().query("mark",
                new String[]{"attribution", "carrier", "sms_type", "mark_type", "tag_count"},
                "phone=?", new String[]{result.getPhoneNum()}, null, null, null);
        try {
            if (c.moveToFirst()) {
                result.setAttribution(c.getString(0));
                result.setMobileCarrier(c.getInt(1));
                result.setSmsType(c.getInt(2));
                result.setMarkType(c.getInt(3));
                result.setTagCount(c.getInt(4));
            }
        } finally {
            c.close();
        }
    }
}
