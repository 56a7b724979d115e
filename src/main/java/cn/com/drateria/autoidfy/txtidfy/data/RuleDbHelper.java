/*
 * Stores keyword rules in one SQLite table and reads them back as RuleRecord objects. saveRule
 * encodes the rule text with SmsCodec, and queryRules decodes it when reading. Writes come from
 * RuleSync, which runs a batch inside one transaction. Reads come from RuleSync.loadRules. Every
 * data method is synchronized on the single shared helper, and RuleSync takes that same monitor
 * for a whole batch.
 */
package cn.com.drateria.autoidfy.txtidfy.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.drateria.base.utils.SmsCodec;

import java.util.ArrayList;
import java.util.List;

class RuleDbHelper extends SQLiteOpenHelper {
    private volatile static RuleDbHelper instance;

    private RuleDbHelper(Context context) {
        // Schema version 2. An existing version-1 database is taken through onUpgrade, which adds
        // the five point and risk columns.
        super(context, "cn_cydatix_online_smsapi_rule.db", null, 2);
    }

    /**
     * The helper is created once, with the context from the first call, and that instance is
     * returned to every later caller.
     */
    public static synchronized RuleDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RuleDbHelper.class) {
                if (instance == null) {
                    instance = new RuleDbHelper(context);
                }
            }
        }
        return instance;
    }

    synchronized void clearRules() {
        getWritableDatabase().delete("iru_new", null, null);
    }

    synchronized void deleteRule(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("iru_new", "id=?", new String[]{id});
    }

    /**
     * Only the rule text is passed through SmsCodec; the point and risk codes stay plain
     * integers. The id has no key in the table, so an updated rule's old row is deleted first.
     */
    synchronized void saveRule(String id, long updateTime, String prov, String rule, int grade, int pointOneId, int pointTwoId, int riskOneId, int riskTwoId, int riskThreeId) {
        deleteRule(id);
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("operate_time", updateTime);
        values.put("prov", prov);
        values.put("rule", SmsCodec.encode(rule));
        values.put("grade", grade);
        values.put("pointOneId", pointOneId);
        values.put("pointTwoId", pointTwoId);
        values.put("riskOneId", riskOneId);
        values.put("riskTwoId", riskTwoId);
        values.put("riskThreeId", riskThreeId);
        // The table declares no unique key, so replace inserts a new row. The deleteRule call
        // above is what stops a rule id from being stored twice.
        getWritableDatabase().replace("iru_new", null, values);
    }

    /**
     * The rule column is decoded with SmsCodec on the way out. The database is closed after
     * reading, and the helper opens it again on the next get call.
     */
    public synchronized List<RuleRecord> queryRules() {
        ArrayList<RuleRecord> rules = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query("iru_new", null, null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String rule = SmsCodec.decode(cursor.getString(cursor.getColumnIndex("rule")));
                int grade = cursor.getInt(cursor.getColumnIndex("grade"));
                long operateTime = cursor.getLong(cursor.getColumnIndex("operate_time"));
                String prov = cursor.getString(cursor.getColumnIndex("prov"));
                int pointOneId = cursor.getInt(cursor.getColumnIndex("pointOneId"));
                int pointTwoId = cursor.getInt(cursor.getColumnIndex("pointTwoId"));
                int riskOneId = cursor.getInt(cursor.getColumnIndex("riskOneId"));
                int riskTwoId = cursor.getInt(cursor.getColumnIndex("riskTwoId"));
                int riskThreeId = cursor.getInt(cursor.getColumnIndex("riskThreeId"));
                rules.add(new RuleRecord(id, rule, grade, operateTime, prov, pointOneId, pointTwoId, riskOneId, riskTwoId, riskThreeId));
            }
            cursor.close();
        }
        database.close();
        return rules;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The point and risk columns are created here for a new database. onUpgrade adds the same
        // columns for a database that started at version 1.
        sqLiteDatabase.execSQL(
                "CREATE TABLE IF NOT EXISTS iru_new (id verchar, rule text, grade integer,operate_time verchar, prov verchar,pointOneId integer,pointTwoId integer,riskOneId integer,riskTwoId integer,riskThreeId integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the target is version 2. For a move from 1 to 2 it adds the five columns
        // that version 1 lacked.
        if (newVersion > oldVersion && newVersion == 2) {
            db.execSQL("ALTER TABLE iru_new ADD pointOneId integer");
            db.execSQL("ALTER TABLE iru_new ADD pointTwoId integer");
            db.execSQL("ALTER TABLE iru_new ADD riskOneId integer");
            db.execSQL("ALTER TABLE iru_new ADD riskTwoId integer");
            db.execSQL("ALTER TABLE iru_new ADD riskThreeId integer");
        }
    }
}
