/*
 * Keeps the last scene list in a local SQLite database, one row per scene, holding the serialized
 * Scene plus the time it was written. One process-wide instance comes from getInstance. saveScenes
 * replaces the whole table and loadScenes rebuilds the list. The three data methods are
 * synchronized on that instance, so a save cannot interleave with a load. Each of them swallows
 * its exceptions, so callers see failure only as a missing or partial result.
 */
package cn.melvera.xin.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melvera.xin.cache.ObjectSerializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SceneCache extends SQLiteOpenHelper {
    private WeakReference<Context> contextRef;
    private static volatile SceneCache instance;

    public SceneCache(Context context) {
        super(context,"cn_melvera_xin_schedule_scene_cache.db",null,1);
        contextRef = new WeakReference< Context>(context.getApplicationContext());
    }

    /**
     * Double-checked locking on the volatile field: the unlocked read skips the lock once the
     * helper exists, and the second read inside the lock stops two threads that both saw null from
     * creating two helpers. The context passed on later calls is ignored.
     */
    public static SceneCache getInstance(Context context) {
        SceneCache result = instance;
        if (result == null) {
            synchronized (SceneCache.class) {
                result = instance;
                if (result == null) {
                    instance = result = new SceneCache(context);
                }
            }
        }
        return result;
    }

    synchronized void clearScenes(){
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("scheduleScenecache", null, null);
        } catch ( Exception e) {
        }
    }

    /**
     * Null or empty input returns before anything is deleted, so an empty parse result never wipes
     * the cache.
     */
    synchronized void saveScenes(List<Scene> scenes){
        if (scenes == null || scenes.size() == 0) {
            return;
        }
        try {
            // clearScenes is also synchronized, and calling it here works because Java monitors
            // are reentrant.
            clearScenes();
            SQLiteDatabase database = getWritableDatabase();
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = (Scene)scenes.get(i);
                ContentValues values = new ContentValues();
                values.put("result", ObjectSerializer.serialize(scene));
                values.put("updateTime", Long.valueOf(System.currentTimeMillis()));
                database.insert("scheduleScenecache", null, values);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Returns null, not an empty list, when no row yields a Scene; SceneLoader takes that null as
     * the signal to fetch from the server. Rows that deserialize to anything other than a Scene
     * are skipped, and the query has no ORDER BY.
     */
    synchronized List<Scene> loadScenes(){
        List<Scene> scenesList = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query("scheduleScenecache",new String []{"result"},null,null,null,null,null);
            while ( cursor != null && cursor.moveToNext()) {
                Object cached = ObjectSerializer.deserialize(cursor.getBlob(cursor.getColumnIndex("result")));
                if ((cached != null) && ((cached instanceof Scene))) {
                    if (scenesList == null) {
                        scenesList = new ArrayList<Scene>();
                    }
                    scenesList.add((Scene)cached);
                }
            }
            cursor.close();
        } catch ( Exception e) {
            // On failure, returns whatever was collected before the exception, which may be null.
            return scenesList;
        }
        return scenesList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists scheduleScenecache(_id integer PRIMARY KEY AUTOINCREMENT, result text,updateTime text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
