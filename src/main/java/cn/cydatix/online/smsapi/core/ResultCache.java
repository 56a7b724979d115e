/*
 * Caches response strings by URL in two layers: an in-memory HashMap of plain text and a SQLite
 * table whose result column holds text encrypted with Md5Util.encrypt. One shared instance serves
 * the process. getResult checks memory, then the table, decrypts, and fills memory; saveResult
 * uses getResult to choose between update and insert. Every data method is synchronized on the
 * instance, and database errors are swallowed.
 */
package cn.cydatix.online.smsapi.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cydatix.online.util.Md5Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;

public class ResultCache extends SQLiteOpenHelper {

    /**
     * Decrypted results for keys read from the table; entries leave only through deleteResult or
     * onUpgrade.
     */
    private HashMap<String, String> memoryCache;
    private WeakReference<Context> contextRef;
    private volatile static ResultCache instance;

    private ResultCache(Context context) {
        super(context, "cn_cydatix_online_smsapi_cache.db", null, 1);
        contextRef = new WeakReference<>(context.getApplicationContext());
        memoryCache = new HashMap<>();
    }

    /**
     * Double-checked lazy singleton; later calls ignore their context argument.
     */
    public static ResultCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ResultCache.class) {
                if (instance == null) {
                    instance = new ResultCache(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each URL has at most one row.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS cache (url text primary key,result text,last_modified integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Clears only memory and keeps the table; with the version fixed at 1 in the constructor
        // it is not triggered.
        memoryCache.clear();
    }

    protected synchronized String getResult(String url) {
        String result = null;
        try {
            // first from memory cache
            result = memoryCache.get(url);
            // A memory hit returns without touching the database.
            if (result == null) {
                SQLiteDatabase db = getReadableDatabase();
                final Cursor c = db.query("cache", new String[] { "result" },
                    "url=?", new String[] { url }, null, null, null);
                try {
                    if (c != null && c.moveToFirst()) {
                        // Decrypts with the application context; a BadPaddingException from
                        // decryption deletes the row and returns null, so the caller sees a miss.
                        result = Md5Util.decrypt(contextRef.get(), c.getString(0));
                        memoryCache.put(url, result);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (BadPaddingException e){
            deleteResult(url);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Parses every stored key into a ParsedUrl, in table order, and on error returns the list read
     * so far.
     */
    protected synchronized List<ParsedUrl> getAllUrls(){
        List<ParsedUrl> urls = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query("cache", new String[] { "url" },
                null, null, null, null, null);
            if(c!=null){
                while(c.moveToNext()){
                    String url = c.getString(0);
                    urls.add(new ParsedUrl(url));
                }
                c.close();
            }

        } catch (Exception e){
        }
        return urls;
    }

    protected synchronized void saveResult(String url, String result) {
        try {
            // Existence is checked through getResult, which may re-enter under the same lock and
            // loads a found entry into memory, so updateResult then refreshes that memory copy
            // too.
            String cachedResult = getResult(url);
            if (cachedResult != null) {
                updateResult(url, result);
            } else {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("result",
                    Md5Util.encrypt(contextRef.get(), result));
                // Timestamp in epoch milliseconds.
                values.put("last_modified", System.currentTimeMillis());
                db.insert("cache", null, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes the row and any memory entry; the memory removal runs even if the database delete
     * failed.
     */
    protected synchronized void deleteResult(String url){
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("cache", "url=?", new String[] {url});
        } catch (Exception e) {
        }

        // also clear memory cache
        if(memoryCache.get(url) != null){
            memoryCache.remove(url);
        }
    }

    protected synchronized void updateResult(String url, String result) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("result",
                Md5Util.encrypt(contextRef.get(), result));
            values.put("last_modified", System.currentTimeMillis());
            db.update("cache", values, "url=?", new String[] {url});
        } catch (Exception e) {
        }

        // also update memory cache

        if(memoryCache.get(url) != null){
            // Memory is refreshed only for keys already held there; any other key is read from the
            // table next time.
            memoryCache.put(url, result);
        }
    }

}
