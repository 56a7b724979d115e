/*
 * Keeps a local copy of SMS messages in the table sms, each row tagged with an integer category,
 * through a single process-wide helper. insert writes a message under a category chosen by the
 * caller, keyed by its id. getAll and getByCategory read rows newest first as SmsUtils.SmsThread
 * objects, and getByCategory keeps only the first row of each thread. getByCategoryAndThread
 * returns one thread's messages oldest first as SmsUtils.SmsMessage. The list readers return null
 * when the query throws before a cursor exists, and an empty list when there are no rows.
 */
package cn.melvera.xin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melvera.xin.util.SmsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信数据库工具类
 */

public class SmsDatabase extends SQLiteOpenHelper {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * helper.
     */
    private volatile static SmsDatabase instance;

    private SmsDatabase(Context context) {
        //参数1:上下文,参数2:数据库名称,参数3:游标工厂,一般为null,参数4:数据库版本号 需要自己传一个版本号,用于数据库升级
        super(context, "cn_melvera_xin_category_sms.db", null, 1);

    }

    /**
     * 单例数据库
     */
    public static SmsDatabase getInstance(Context context) {
        // Double-checked: only the first caller's context is kept, and the lock stops two helpers
        // from being built at once.
        if (instance == null) {
            synchronized (SmsDatabase.class) {
                if (instance == null) {
                    instance = new SmsDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取所有的短信id
     */
    public List<Integer> getAllIds() {
        // Returns ids in the order the table yields them, or null when the query fails.
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<Integer> list = null;
        try {
            cursor = db.rawQuery("SELECT * FROM sms", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    list.add(id);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取分类的对话session
     */
    public List<SmsUtils.SmsThread> getByCategory(int category) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<SmsUtils.SmsThread> list = null;
        try {
            // date is a TEXT column, so DESC orders by string comparison; numeric date strings of
            // equal length come out newest first.
            cursor = db.rawQuery("SELECT * FROM sms WHERE category = " + category + " ORDER BY date DESC", null);
            if (cursor != null) {
                list = new ArrayList<>();
                List<Integer> threadIds = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String content = cursor.getString(cursor.getColumnIndex("body"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int category1 = cursor.getInt(cursor.getColumnIndex("category"));
                    // Because rows arrive newest first, only the newest row of each thread becomes
                    // its entry. Rows for thread 5 at "300", thread 5 at "200" and thread 7 at
                    // "250" give two entries, with thread 5 showing the "300" body. contains
                    // compares the boxed ids by value.
                    if (!threadIds.contains(threadId)) {
                        threadIds.add(threadId);
                        SmsUtils.SmsThread thread = new SmsUtils.SmsThread(threadId, address, "",
                                content, date);
                        thread.setCategory(category1);
                        list.add(thread);
                    }

                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据分类和对话thread id 获取信息
     */
    public List<SmsUtils.SmsMessage> getByCategoryAndThread(int category, int threadId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<SmsUtils.SmsMessage> list = null;
        try {
            // ASC puts the thread's messages oldest first, the reverse of the thread lists.
            cursor = db.rawQuery("SELECT * FROM sms WHERE category = " + category + " AND thread_id = " + threadId + " ORDER BY date ASC", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String content = cursor.getString(cursor.getColumnIndex("body"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int isRead = cursor.getInt(cursor.getColumnIndex("read"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    SmsUtils.SmsMessage message = new SmsUtils.SmsMessage(id, threadId, content, "", address,
                            type, isRead, date);
                    list.add(message);
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The id column is the INTEGER PRIMARY KEY, so each message id can be stored once; insert
     * always supplies the NOT NULL columns from int getters.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //回调函数,第一次创建数据库的时候回调. 可以执行建表操作
        sqLiteDatabase.execSQL("CREATE TABLE sms( id INTEGER PRIMARY KEY , " +
                "thread_id INTEGER NOT NULL, " +
                "body TEXT , " +
                "address TEXT , " +
                "type INTEGER NOT NULL, " +
                "read INTEGER NOT NULL, " +
                "date TEXT, " +
                "category INTEGER NOT NULL " +
                " )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * An id already stored breaks the primary key; SQLiteDatabase.insert then returns -1 instead
     * of throwing, and the result is ignored, so the existing row and its category stay. A null
     * message is ignored.
     */
    public void insert(SmsUtils.SmsMessage message, int category) {
        if (message == null) {
            return;
        }

        int id = message.getId();
        int threadId = message.getThreadId();
        String content = message.getBody();
        String address = message.getAddress();
        int type = message.getType();
        int isRead = message.getRead();
        String date = message.getDate();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("thread_id", threadId);
        values.put("body", content);
        values.put("address", address);
        values.put("type", type);
        values.put("read", isRead);
        values.put("date", date);
        values.put("category", category);
        SQLiteDatabase db = getReadableDatabase();
        db.insert("sms", null, values);
    }

    /**
     * 获取所有短信对话
     */
    public List<SmsUtils.SmsThread> getAll() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        List<SmsUtils.SmsThread> list = null;
        try {
            cursor = db.rawQuery("SELECT * FROM sms ORDER BY date DESC", null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    int threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    String content = cursor.getString(cursor.getColumnIndex("body"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    int category = cursor.getInt(cursor.getColumnIndex("category"));
                    SmsUtils.SmsThread thread = new SmsUtils.SmsThread(threadId, address, "",
                            content, date);
                    thread.setCategory(category);
                    list.add(thread);
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除对话
     */
    public boolean deleteByThread(int thread) {
        SQLiteDatabase db = getReadableDatabase();
        int res = db.delete("sms", "thread_id = ? ", new String[]{"" + thread});
        return res != 0;

    }

    /**
     * 删除分类数据
     */
    public boolean deleteByCategory(int category) {
        SQLiteDatabase db = getReadableDatabase();
        int res = db.delete("sms", "category = ? ", new String[]{"" + category});
        return res != 0;

    }
}
