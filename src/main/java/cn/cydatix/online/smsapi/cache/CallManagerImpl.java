package cn.cydatix.online.smsapi.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cydatix.online.smsapi.entity.CheckResult;
import cn.cydatix.online.smsapi.interfaces.CallManager;

/**
 * The phone-number mark database (db cn_cydatix_online_smsapi_call.db, table mark): marks of
 * numbers that call in, looked up for the incoming-call window.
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
    public void createDatabase(Context context, boolean shouldDownloadWhenMobile) {
        getHelper(context).getWritableDatabase();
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
