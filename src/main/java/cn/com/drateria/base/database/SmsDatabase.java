/*
 * Keeps a local SQLite copy of SMS messages in one table keyed by a digest of date plus body.
 * Bodies are stored through SmsCodec.encode and decoded again in readMessage. Writers fill rows,
 * updaters change op_type, or safe_type and advise, matched by digest, by encoded body and
 * address, or by checkid, and readers filter on those two columns. Rows queued for manual review
 * get op_type 7, safe_type -1 and a checkid, which getPendingCheckids lists until
 * updateSafeTypeAndAdvise stores a result. Every public method is synchronized on the one shared
 * instance.
 */
package cn.com.drateria.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.drateria.base.entity.HumanCheckResult;
import cn.com.drateria.base.entity.Message;
import cn.com.drateria.base.utils.SmsCodec;

import java.util.ArrayList;
import java.util.List;

public class SmsDatabase extends SQLiteOpenHelper {

    /**
     * Column names used to build every statement below; checkid and advise exist only from schema
     * version 2.
     */
    private final String tableName = "sms";
    private final String uniqueIdColumn = "unique_id";
    private final String messageIdColumn = "message_id";
    private final String messageContentColumn = "message_content";
    private final String addressColumn = "address";
    private final String threadIdColumn = "thread_id";
    private final String readColumn = "read";
    private final String dateColumn = "date";
    private final String safeTypeColumn = "safe_type";
    private final String opTypeColumn = "op_type";
    private final String checkidColumn = "checkid";
    private final String adviseColumn = "advise";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile SmsDatabase instance;

    /**
     * The context of the first caller is the one kept; contexts passed later are ignored. The
     * second null check inside the lock stops two threads that both saw null from each building a
     * helper.
     */
    public static SmsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsDatabase.class) {
                if (instance == null) {
                    instance = new SmsDatabase(context);
                }
            }
        }
        return instance;
    }

    private SmsDatabase(Context context) {
        // Schema version 2: new files get every column from onCreate, while version-1 files pass
        // through onUpgrade.
        super(context, "cn_cydatix_online_fraud_sms.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // unique_id is the primary key, so replace() overwrites a row with the same date-plus-body
        // digest and insertOrThrow fails on it. date is stored as varchar, so ordering on it
        // compares text.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "" +
                uniqueIdColumn + " varchar PRIMARY KEY, " + "" +
                messageIdColumn + " integer, " + "" +
                threadIdColumn + " integer, " + "" +
                addressColumn + " varchar, " + "" +
                messageContentColumn + " text, " + "" +
                readColumn + " integer, " + "" +
                dateColumn + " varchar, " + "" +
                safeTypeColumn + " integer, " + "" +
                checkidColumn + " varchar," + "" +
                adviseColumn + " text," + "" +
                opTypeColumn + " integer)");
    }

    /**
     * Copies one row into message, decoding the body; checkid and advise are not read. Callers
     * must pass a cursor that holds all these columns, which is why they select every column.
     */
    private void readMessage(Cursor cursor, Message message) {
        int threadId = cursor.getInt(cursor.getColumnIndex(threadIdColumn));
        String address = cursor.getString(cursor.getColumnIndex(addressColumn));
        int read = cursor.getInt(cursor.getColumnIndex(readColumn));
        String date = cursor.getString(cursor.getColumnIndex(dateColumn));
        int isRisk = cursor.getInt(cursor.getColumnIndex(safeTypeColumn));
        int id = cursor.getInt(cursor.getColumnIndex(messageIdColumn));
        int opType = cursor.getInt(cursor.getColumnIndex(opTypeColumn));
        String sourceContent = cursor.getString(cursor.getColumnIndex(messageContentColumn));
        String content = SmsCodec.decode(sourceContent);
        message.setAddress(address);
        message.setContent(content);
        message.setDate(date);
        message.setmSafeType(isRisk);
        message.setThreadId(threadId);
        message.setRead(read);
        message.setmOpType(opType);
        message.setId(id);
    }

    /**
     * 获取某个线程上op_type不为4的短信数量
     *
     * @param threadId 线程id
     * @return 短信数量
     */
    public synchronized int countByThreadId(int threadId) {
        // In SQL, op_type != 4 is not true for a NULL op_type, so such rows are left out of the
        // count as well.
        Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + tableName +
                        " where " + threadIdColumn + "=? and " + opTypeColumn + "!=?",
                new String[]{String.valueOf(threadId), String.valueOf(4)});
        int count = 0;
        if (cursor.moveToNext()) {
            // The result column is labelled with the expression text, hence the "count(*)" lookup;
            // an empty table still yields one row holding 0.
            count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        }
        cursor.close();
        return count;
    }

    /**
     * 根据短信发送时间和短信内容获取短信
     *
     * @param date    发送时间
     * @param content 内容
     * @return Message
     */
    public synchronized Message findByUniqueId(String date, String content) {
        // With no match, the returned Message is freshly constructed and unfilled, so callers
        // cannot tell a miss by a null result.
        Cursor cursor = getReadableDatabase()
                .query(tableName, null, uniqueIdColumn + "=?",
                        new String[]{SmsCodec.digest(date + content)}, null, null, null);
        Message message = new Message();
        while (cursor.moveToNext()) {
            readMessage(cursor, message);
        }
        cursor.close();
        return message;
    }

    /**
     * 获取已专家人工审核的短信
     *
     * @return List<HumanCheckResult>
     */
    public synchronized List<HumanCheckResult> getHumanCheckResults() {
        List<HumanCheckResult> list = new ArrayList<>();
        // Only review rows (op_type 7) that already have a verdict: pending rows keep safe_type -1
        // and are skipped.
        Cursor cursor = getReadableDatabase().query(tableName, null
                , safeTypeColumn + ">=? and " + opTypeColumn + " =?", new String[]{"0", "7"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String send = cursor.getString(cursor.getColumnIndex(addressColumn));
                String content = cursor.getString(cursor.getColumnIndex(messageContentColumn));
                content = SmsCodec.decode(content);
                String date = cursor.getString(cursor.getColumnIndex(dateColumn));
                String checkid = cursor.getString(cursor.getColumnIndex(checkidColumn));
                int safeType = cursor.getInt(cursor.getColumnIndex(safeTypeColumn));
                String advise = cursor.getString(cursor.getColumnIndex(adviseColumn));
                HumanCheckResult result = new HumanCheckResult();
                result.setCheckid(checkid);
                result.setDate(date);
                result.setSendNum(send);
                result.setContent(content);
                result.setRiskType(safeType);
                result.setAdvise(advise);
                list.add(result);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 插入短信，已存在时替换
     */
    public synchronized void insertMessage(int id, int threadId, String address, String body, int read, String date, int type, int isRisk) {
        // type is stored in safe_type and isRisk in op_type. The key is digest(date + body), so
        // the same text at another date is a separate row.
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        String md5HexDigest = SmsCodec.digest(date + body);
        values.put(uniqueIdColumn, md5HexDigest);
        values.put(messageIdColumn, id);
        values.put(threadIdColumn, threadId);
        values.put(addressColumn, address);
        values.put(messageContentColumn, SmsCodec.encode(body));
        values.put(readColumn, read);
        values.put(dateColumn, date);
        values.put(safeTypeColumn, type);
        values.put(opTypeColumn, isRisk);
        // replace deletes any row with the same unique_id and inserts this one, so an existing
        // row's checkid and advise, absent from values, end up NULL.
        database.replace(tableName, null, values);
    }

    /**
     * 插入短信，自动替换
     */
    public synchronized void saveMessage(Message message) {
        // getmSafeType goes into the type argument and getmOpType into isRisk, so each lands in
        // its matching column.
        insertMessage(message.getId(),
                message.getThreadId(),
                message.getAddress(),
                message.getContent(),
                message.getRead(),
                message.getDate(),
                message.getmSafeType(),
                message.getmOpType());
    }

    /**
     * 更新短信安全类型和建议
     */
    public synchronized void updateSafeTypeAndAdvise(String checkid, int safeType, String advise) {
        // Every row carrying this checkid is updated; rows without a checkid are never touched
        // here.
        ContentValues values = new ContentValues();
        values.put(safeTypeColumn, safeType);
        values.put(adviseColumn, advise);
        SQLiteDatabase database = getWritableDatabase();
        database.update(tableName, values, checkidColumn + "=?", new String[]{checkid});
    }

    /**
     * 保存待人工审核的短信
     *
     * @param message Message
     * @param checkid String
     */
    public synchronized void saveHumanCheckMessage(Message message, String checkid) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        String content = message.getContent();
        String date = message.getDate();
        // Same digest(date + content) key as the other writers, so findByUniqueId and
        // querySafeType can find this row later.
        String md5HexDigest = SmsCodec.digest(date + content);
        values.put(uniqueIdColumn, md5HexDigest);
        values.put(messageIdColumn, message.getId());
        values.put(threadIdColumn, message.getThreadId());
        values.put(addressColumn, message.getAddress());
        values.put(messageContentColumn, SmsCodec.encode(message.getContent()));
        values.put(readColumn, message.getRead());
        values.put(dateColumn, date);
        // -1 marks the row as awaiting a verdict: getPendingCheckids picks it up (< 0),
        // querySafeType returns -1 for it and getHumanCheckResults skips it.
        values.put(safeTypeColumn, -1);
        values.put(opTypeColumn, 7);
        values.put(checkidColumn, checkid);
        database.replace(tableName, null, values);
    }

    /**
     * 更新短信的操作类型
     *
     * @param content String
     * @param address String
     * @param opType  int
     */
    public synchronized void updateOpTypeByContent(String content, String address, int opType) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(opTypeColumn, opType);
        // Stored bodies are encoded, so the argument is encoded before comparing; the same text
        // from the same sender at several dates updates all those rows.
        db.update(tableName, values, messageContentColumn + "=? and " + addressColumn + "=?",
                new String[]{SmsCodec.encode(content), address});
    }

    /**
     * 批量插入短信
     *
     * @param messages List<Message>
     */
    public synchronized void insertMessages(List<Message> messages) {
        // All inserts share one transaction and one commit.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (Message message : messages) {
            ContentValues values = new ContentValues();
            String content = message.getContent();
            String date = message.getDate();
            String md5HexDigest = SmsCodec.digest(date + content);
            values.put(uniqueIdColumn, md5HexDigest);
            values.put(messageIdColumn, message.getId());
            values.put(threadIdColumn, message.getThreadId());
            values.put(addressColumn, message.getAddress());
            values.put(messageContentColumn, SmsCodec.encode(message.getContent()));
            values.put(readColumn, message.getRead());
            values.put(dateColumn, date);
            values.put(safeTypeColumn, message.getmSafeType());
            values.put(opTypeColumn, message.getmOpType());
            try {
                // A row whose unique_id already exists makes insertOrThrow throw. The catch skips
                // it and keeps the stored row unchanged, and the loop goes on with the rest.
                db.insertOrThrow(tableName, null, values);
            } catch (Exception e) {
            }
        }
        // Marking success before endTransaction is what commits the inserts; without it
        // endTransaction would roll them back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 获取短信安全类型，未找到时返回-3
     */
    public synchronized int querySafeType(Message message) {
        String content = message.getContent();
        String date = message.getDate();
        String md5HexDigest = SmsCodec.digest(date + content);
        // -3 means no review row (op_type 7) exists for this date and body; a review row still
        // pending gives -1.
        int safeType = -3;
        Cursor cursor = getReadableDatabase().query(tableName, new String[]{"safe_type"}
                , "unique_id=? and " + opTypeColumn + "=?", new String[]{md5HexDigest, "7"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            safeType = cursor.getInt(cursor.getColumnIndex(safeTypeColumn));
        }
        if (cursor != null) {
            cursor.close();
        }
        return safeType;

    }

    /**
     * 获取安全类型未知的短信的checkid
     *
     * @return List<String>
     */
    public synchronized List<String> getPendingCheckids() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // This filter ignores op_type. A row with a NULL or negative safe_type that was not saved
        // by saveHumanCheckMessage has no checkid, so the list can hold null entries.
        Cursor cursor = db.query(tableName, new String[]{checkidColumn}
                , safeTypeColumn + " is NULL or " + safeTypeColumn + "<0"
                , null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(checkidColumn)));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 更新短信操作类型
     *
     * @param content String
     * @param date    String
     * @param opType  int
     */
    public synchronized void updateOpTypeByUniqueId(String content, String date, int opType) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(opTypeColumn, opType);
        // unique_id is the primary key, so at most one row changes.
        db.update(tableName, values, uniqueIdColumn + "=?", new String[]{SmsCodec.digest(date + content)});
    }

    /**
     * 根据发送号码和内容判定是否存在op_type为4的短信
     */
    public synchronized boolean existsBlocked(String address, String content) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Matches sender and encoded body with op_type 4; the date plays no part.
        Cursor cursor = db.query(tableName, null
                , addressColumn + "=? and " + messageContentColumn + "=? and " + opTypeColumn + "=?"
                , new String[]{address, SmsCodec.encode(content), String.valueOf(4)}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 按时间升序获取风险短信
     *
     * @return List<Message>
     */
    public synchronized List<Message> getRiskMessagesAsc() {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows with op_type 4 and rows without a date are left out; safe_type of 1 or more counts
        // as risk. The order is the text order of date, which follows time for equal-length digit
        // strings.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName +
                        " WHERE " + opTypeColumn + "!=? and " + safeTypeColumn + ">=1 and " + dateColumn +
                        " is not null ORDER BY " + dateColumn,
                new String[]{"4"});
        while (cursor.moveToNext()) {
            Message message = new Message();
            readMessage(cursor, message);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * 根据日期和正文判定是否存在op_type为5的短信
     */
    public synchronized boolean existsWithOpType5(String date, String content) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Lookup by digest(date + content), so both must equal the values used when the row was
        // stored.
        Cursor cursor = db.query(tableName, null, uniqueIdColumn + "=? and " + opTypeColumn + "=?",
                new String[]{SmsCodec.digest(date + content), String.valueOf(5)}, null, null, null);
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 按日期降序获取风险短信
     *
     * @return List<Message>
     */
    public synchronized List<Message> getRiskMessagesDesc() {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Same filter as getRiskMessagesAsc, newest date text first.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName +
                        " WHERE " + opTypeColumn + "!=? and  " + safeTypeColumn + ">=1 and " + dateColumn +
                        " is not null ORDER BY " + dateColumn + " desc",
                new String[]{"4"});
        while (cursor.moveToNext()) {
            Message message = new Message();
            readMessage(cursor, message);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * 判断是否有诈骗短信
     */
    public synchronized boolean existsRiskByUniqueId(String content, String date) {
        int count = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Only safe_type 2, 3, 5 or 6 counts, and rows with op_type 4 are left out even when those
        // match.
        String query = "select * from " + tableName +
                " where " + safeTypeColumn + " in (2,3,5,6) and " + uniqueIdColumn + "='" + SmsCodec.digest(date + content) +
                "' and " + opTypeColumn + "!=?";
        Cursor cursor = db.rawQuery(query, new String[]{"4"});
        count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 查询op_type为4或5的短信
     */
    public synchronized List<Message> getOpType4Or5Messages() {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows with op_type 4 or 5, in no set order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName +
                        " WHERE " + opTypeColumn + "=? or " + opTypeColumn + "=?",
                new String[]{"4", "5"});
        while (cursor.moveToNext()) {
            Message message = new Message();
            readMessage(cursor, message);
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    /**
     * 获取最新风险短信的日期，不包含op_type为4的短信，没有时返回-1
     */
    public synchronized long getLatestRiskDate() {
        long date = -1;
        // Same filter and descending order as getRiskMessagesDesc; only the first row's date is
        // used.
        String query = "SELECT " + dateColumn + " FROM " + tableName +
                " WHERE " + opTypeColumn + "!=? " + "and " + safeTypeColumn + ">=1 and " + dateColumn +
                " is not null ORDER BY " + dateColumn + " desc";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"4"});
        if (cursor.getCount() > 0 && cursor.moveToNext()) {
            // getLong converts the stored date text to a number, e.g. "1600000000000" becomes
            // 1600000000000L.
            date = cursor.getLong(cursor.getColumnIndex(dateColumn));
        }
        cursor.close();
        return date;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a file older than version 2 gets the columns added; existing rows read NULL for
        // checkid and advise.
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("alter table " + tableName + " add column " + checkidColumn + " varchar");
            db.execSQL("alter table " + tableName + " add column " + adviseColumn + " text");
        }
    }
}
