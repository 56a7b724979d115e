/*
 * Persists parsed SMS cards in a local SQLite table keyed by sender port, the device's area code,
 * message date and the encoded message text, with the serialized SmsCardData as the row value. One
 * process-wide helper is shared, and each read and write method is synchronized on it, so lookups,
 * the read-then-write in saveCardDataList and deletes do not interleave. The area code is
 * recomputed from the SIM's ICCID on each call, so rows follow the current SIM. Lookups fall back
 * to the nationwide code, and a failed lookup deletes the device-area row.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.SmsCardData;
import cn.cydatix.online.util.DeviceInfo;
import cn.cydatix.online.util.Md5Util;
import cn.melvera.xin.cache.ObjectSerializer;
import cn.cydatix.online.util.Province;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class CardDataCache extends SQLiteOpenHelper {

    /**
     * Volatile makes the double-checked creation in getInstance publish a fully constructed helper
     * to other threads; the first caller's context is the one used.
     */
    private static volatile CardDataCache instance;

    /**
     * Only the application context is kept, so the singleton does not hold an Activity alive.
     */
    private WeakReference<Context> contextRef;

    /**
     * Shared WHERE clause. Every query, update and delete fills its placeholders in the order
     * port, area code, date as a decimal string, then Md5Util.encode of the message, matching how
     * rows are inserted.
     */
    private String selection = "port=? and province=? and date=? and message=?" + " ";

    private CardDataCache(Context context) {
        super(context, "cn_cydatix_online_smsapi_carddata_cache.db", null, 1);
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    static CardDataCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CardDataCache.class) {
                if (instance == null) {
                    instance = new CardDataCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites only the value column of the row matching the item's port, the current area code,
     * the given date and the encoded text. Any error is swallowed, so the batch in
     * saveCardDataList carries on.
     */
    private synchronized void updateRow(SQLiteDatabase db, SmsCardData data, long date) {
        if (null == data) {
            return;
        }
        try {
            String port = data.getPort();
            String message = data.getSmsText();
            String province = Province.getAreaCodeFromImsi(DeviceInfo.getIccid(contextRef.get()));


            byte[] bytes = ObjectSerializer.serialize(data);
            ContentValues values = new ContentValues();
            values.put("value", bytes);

            db.update("card_data_cache", values, selection, new String[]{port, province, String.valueOf(date), Md5Util.encode(contextRef.get(), message)});
        } catch (Exception ignore) {
        }
    }


    /**
     * Returns the card stored for the device's area or, when no row exists there, for the
     * nationwide code. Empty port or text returns null without touching the table. A miss, a null
     * blob or any exception also returns null, and in those cases the device-area row is deleted,
     * so an unreadable entry is dropped before the next save inserts afresh.
     */
    synchronized SmsCardData loadCardData(String port, String message, long date) {
        if (TextUtils.isEmpty(port) || TextUtils.isEmpty(message)) {
            return null;
        }
        SmsCardData data = null;
        String province = Province.getAreaCodeFromImsi(DeviceInfo.getIccid(contextRef.get()));
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("card_data_cache", new String[]{"value"}, selection, new String[]{port, province, String.valueOf(date), Md5Util.encode(contextRef.get(), message)}, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("value"));
                if (null != bytes) {
                    data = (SmsCardData) ObjectSerializer.deserialize(bytes);
                }
            } else {
                // The first cursor is closed before the variable is reused, since the finally
                // block closes only the last one.
                if (cursor != null) {
                    cursor.close();
                }
                // Fall back to the nationwide entry
                cursor = db.query("card_data_cache", new String[]{"value"}, selection, new String[]{port, Province.QUANGUO.getAreaCode(), String.valueOf(date), Md5Util.encode(contextRef.get(), message)}, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    byte[] bytes = cursor.getBlob(cursor.getColumnIndex("value"));
                    if (null != bytes) {
                        data = (SmsCardData) ObjectSerializer.deserialize(bytes);
                    }
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The delete targets the device's area code only, so a nationwide row found by the
        // fallback is not removed here.
        if (null == data) {
            deleteCardData(port, message, date);
        }
        return data;
    }

    /**
     * Lists every stored key in table order, with the message decoded back to plain text. Returns
     * null rather than an empty list when the table is empty, and returns whatever was read before
     * an exception.
     */
    synchronized List<CardCacheKey> listCacheKeys() {
        List<CardCacheKey> result = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("card_data_cache", new String[]{"port", "province", "message", "date"}, null, null, null, null, null);

            while (null != cursor && cursor.moveToNext()) {
                String message = Md5Util.decode(contextRef.get(), cursor.getString(cursor.getColumnIndex("message")));
                String port = cursor.getString(cursor.getColumnIndex("port"));
                String province = cursor.getString(cursor.getColumnIndex("province"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));

                if (null == result) {
                    result = new ArrayList<>();
                }
                result.add(new CardCacheKey(port, message, province, date));
            }
        } catch (Exception ignore) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    synchronized boolean saveCardData(SmsCardData data, String type, boolean prefix) {
        if (null == data) {
            return false;
        }
        List<SmsCardData> list = new ArrayList<>();
        list.add(data);
        return saveCardDataList(list, type, prefix);
    }

    /**
     * Writes the batch in one transaction. An item is inserted when no cached copy loads or no row
     * exists for the current area code; otherwise its value is updated in place. For example, an
     * item stored only under the nationwide code loads through the fallback, but its device-area
     * count is 0, so a device-area row is inserted beside it. Returns true once the transaction is
     * marked successful; an exception rolls back the whole batch and returns false.
     */
    synchronized boolean saveCardDataList(List<SmsCardData> list, String type, boolean prefix) {
        if (null == list || list.size() == 0) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        String province = Province.getAreaCodeFromImsi(DeviceInfo.getIccid(contextRef.get()));
        boolean ret = false;
        try {
            db.beginTransaction();
            for (SmsCardData data : list) {
                String port = data.getPort();
                String message = data.getSmsText();
                long date = data.getMessageDate();
                // loadCardData locks this same object, which this thread already holds, and on a
                // miss it deletes the device-area row before the insert below.
                SmsCardData cacheData = loadCardData(port, message, data.getMessageDate());
                if (null == cacheData || DatabaseUtils.queryNumEntries(db, "card_data_cache", selection, new String[]{port, province, String.valueOf(date), Md5Util.encode(contextRef.get(), message)}) == 0) {
                    byte[] bytes = ObjectSerializer.serialize(data);
                    ContentValues values = new ContentValues();
                    values.put("port", port);
                    values.put("message", Md5Util.encode(contextRef.get(), message));
                    values.put("province", province);
                    values.put("value", bytes);
                    values.put("date", date);
                    values.put("type", type);
                    // The flag is stored as the text "true" or "false", which queryPrefixFlag
                    // parses back.
                    values.put("prefix", String.valueOf(prefix));
                    db.insert("card_data_cache", null, values);
                } else {
                    updateRow(db, data, date);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception ignore) {
        } finally {
            // Runs in every case; without the successful mark set above, the transaction rolls
            // back.
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Returns the type of whichever row the unordered query yields first, or null for an empty
     * table. refresh applies it to every cached key.
     */
    synchronized String queryFirstType() {
        SQLiteDatabase db = getReadableDatabase();
        String type = null;
        Cursor cursor = null;
        try {
            cursor = db.query("card_data_cache", new String[]{"type"}, null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                type = cursor.getString(cursor.getColumnIndex("type"));
            }
        } catch (Exception ignore) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * Removes only the row for the current area code; empty port or text and any error are
     * ignored.
     */
    synchronized void deleteCardData(String port, String message, long date) {
        if (TextUtils.isEmpty(port) || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            String province = Province.getAreaCodeFromImsi(DeviceInfo.getIccid(contextRef.get()));
            final SQLiteDatabase db = getWritableDatabase();
            db.delete("card_data_cache", selection, new String[]{port, province, String.valueOf(date), Md5Util.encode(contextRef.get(), message)});
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the prefix text of the first row returned. An empty table, or anything other than a
     * case-insensitive "true", gives false.
     */
    synchronized boolean queryPrefixFlag() {
        boolean prefix = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("card_data_cache", new String[]{"prefix"}, null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                String type = cursor.getString(cursor.getColumnIndex("prefix"));

                prefix = Boolean.parseBoolean(type);
            }
        } catch (Exception ignore) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return prefix;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // value is declared text but receives serialized byte arrays, which SQLite keeps as blobs;
        // prefix is declared integer yet holds "true" or "false" text.
        db.execSQL("create table if not exists card_data_cache(_id integer PRIMARY KEY AUTOINCREMENT, port text NOT NULL, province text NOT NULL, value text NOT NULL, date integer " + ", type text " + ", prefix integer " + ", message text NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
