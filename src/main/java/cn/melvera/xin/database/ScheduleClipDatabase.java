/*
 * Stores schedule clips in one SQLite table, scheduleclip, through a single process-wide helper,
 * copying each ScheduleClip field to a column: clipUrl to scene_name, clipName to icon_url,
 * displayType to scene_id, state to type, repeatCount to message_id, packageName to port,
 * actionUrl to message. The three read methods and insert use this same mapping, so a change on
 * one side must be made on the other. getActiveClips returns the unexpired rows of scene 200007
 * and then purges that scene's expired rows through deleteExpired. removeClip either deletes the
 * rows sharing a clip's key string or stores the clip again with state 2, where getPendingClips
 * finds it.
 */
package cn.melvera.xin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.melvera.xin.model.ScheduleClip;

import java.util.ArrayList;
import java.util.List;

/**
 * 片段数据库工具类
 */

public class ScheduleClipDatabase extends SQLiteOpenHelper {

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * helper.
     */
    private volatile static ScheduleClipDatabase instance;

    /**
     * Private, so the only way to get a helper is through getInstance; the schema version stays 1,
     * so onUpgrade is not reached while it is unchanged.
     */
    private ScheduleClipDatabase(Context context) {
        //参数1:上下文,参数2:数据库名称,参数3:游标工厂,一般为null,参数4:数据库版本号 需要自己传一个版本号,用于数据库升级
        super(context, "cn_melvera_xin_scheduleclip.db", null, 1);

    }

    /**
     * 单例数据库
     */
    public static ScheduleClipDatabase getInstance(Context context) {
        // The unlocked check keeps later calls cheap; the second check under the lock stops two
        // threads that both saw null from building two helpers. Only the context given on the
        // first call is kept.
        if (instance == null) {
            synchronized (ScheduleClipDatabase.class) {
                if (instance == null) {
                    instance = new ScheduleClipDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取可播放ScheduleClip
     */
    public List<ScheduleClip> getActiveClips() {
        // Opening the database on first use runs onCreate, so the table exists before the query.
        SQLiteDatabase db = getReadableDatabase();
        List<ScheduleClip> clips = new ArrayList<>();
        Cursor cursor = null;
        // One timestamp serves both the filter below and the purge afterwards, so they agree on
        // the boundary: at currentTime 1000, a deadline of 1000 is neither returned nor kept,
        // while a deadline of 1001 is returned and kept.
        long currentTime = System.currentTimeMillis();
        try {
            // Only scene_id is filtered; rows of every stored type for this scene are read alike.
            cursor = db.query("scheduleclip", null, "scene_id=?", new String[]{String.valueOf(200007)}, null
                    , null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Columns map to fields as in insert, for example scene_name becomes the clip URL
                // and icon_url the clip name.
                final String scheduleName = cursor.getString(cursor.getColumnIndex("scene_name"));
                final long endDate = cursor.getLong(cursor.getColumnIndex("deadline"));
                final String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                final String keyValues = cursor.getString(cursor.getColumnIndex("key_values"));
                final int categoryId = cursor.getInt(cursor.getColumnIndex("scene_id"));
                final int clipId = cursor.getInt(cursor.getColumnIndex("style_id"));
                final long updateTime = cursor.getLong(cursor.getColumnIndex("sort_date"));
                final long startDate = cursor.getLong(cursor.getColumnIndex("date"));
                final String packageName = cursor.getString(cursor.getColumnIndex("port"));
                final String actionUrl = cursor.getString(cursor.getColumnIndex("message"));
                final int repeatCount = cursor.getInt(cursor.getColumnIndex("message_id"));

                final ScheduleClip clip = new ScheduleClip();
                clip.setClipId(clipId);
                clip.parseKeyValues(keyValues);
                clip.setRepeatCount(repeatCount);
                clip.setActionUrl(actionUrl);
                clip.setStartTime(startDate);
                clip.setPackageName(packageName);
                clip.setClipUrl(scheduleName);
                clip.setDisplayType(categoryId);
                clip.setEndTime(endDate);
                clip.setClipName(iconUrl);
                clip.setUpdateTime(updateTime);
                // The stored type column is not read here; every clip returned reports state 2.
                clip.setState(2);
                // Strictly less than, matching deleteExpired's deadline<=, so each row is either
                // returned or purged, never both.
                if (currentTime < endDate) {
                    clips.add(clip);
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        // Runs after the cursor is closed, and also when the query threw; it removes exactly the
        // scene 200007 rows the filter above skipped.
        deleteExpired(currentTime);
        return clips;
    }

    /**
     * Returns every row matching both scene and stored type, with no deadline check; displayType
     * and state come from the arguments, which equal the matched columns. On an error it logs, and
     * the rows read before the error are still returned.
     */
    public List<ScheduleClip> getClipsBySceneAndType(int sceneId, int type) {
        SQLiteDatabase db = getReadableDatabase();
        List<ScheduleClip> clips = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("scheduleclip", null, "scene_id=? and type=?", new String[]{"" + sceneId, "" + type}, null
                    , null, null);
            while (cursor != null && cursor.moveToNext()) {
                final String scheduleName = cursor.getString(cursor.getColumnIndex("scene_name"));
                final long endDate = cursor.getLong(cursor.getColumnIndex("deadline"));
                final String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                final String keyValues = cursor.getString(cursor.getColumnIndex("key_values"));
                final int clipId = cursor.getInt(cursor.getColumnIndex("style_id"));
                final long updateTime = cursor.getLong(cursor.getColumnIndex("sort_date"));
                final long startDate = cursor.getLong(cursor.getColumnIndex("date"));
                final String packageName = cursor.getString(cursor.getColumnIndex("port"));
                final String actionUrl = cursor.getString(cursor.getColumnIndex("message"));
                final int repeatCount = cursor.getInt(cursor.getColumnIndex("message_id"));

                final ScheduleClip clip = new ScheduleClip();
                clip.setClipId(clipId);
                clip.parseKeyValues(keyValues);
                clip.setRepeatCount(repeatCount);
                clip.setActionUrl(actionUrl);
                clip.setStartTime(startDate);
                clip.setPackageName(packageName);
                clip.setClipUrl(scheduleName);
                clip.setDisplayType(sceneId);
                clip.setEndTime(endDate);
                clip.setClipName(iconUrl);
                clip.setUpdateTime(updateTime);
                clip.setState(type);
                clips.add(clip);
            }
        } catch (Exception e) {
            Log.e("ScheduleClipDatabase", "" + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return clips;
    }

    /**
     * 删除可播放过期片段
     */
    public void deleteExpired(long currentTime) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            int result = db.delete("scheduleclip",
                    "scene_id=? and deadline<=?",
                    new String[]{String.valueOf(200007), String.valueOf(currentTime)});
            Log.d("ScheduleClipDatabase", "delete " + (result != 0));
        } catch (Exception e) {
            Log.e("ScheduleClipDatabase", "delete user add " + e.getMessage());
        }

    }

    /**
     * 添加片段
     */
    public void insert(ScheduleClip data) {
        // A null clip is ignored.
        if (data == null) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("key_values", data.getKeyValues());
            values.put("date", data.getStartTime());
            values.put("deadline", data.getEndTime());
            values.put("icon_url", data.getClipName());
            values.put("message", data.getActionUrl());
            values.put("message_id", data.getRepeatCount());
            values.put("port", data.getPackageName());
            values.put("sort_date", data.getUpdateTime());
            values.put("scene_name", data.getClipUrl());
            values.put("scene_id", data.getDisplayType());
            values.put("style_id", data.getClipId());
            // The clip's state goes into the type column, which getPendingClips and
            // getClipsBySceneAndType filter on.
            values.put("type", data.getState());

            // The table has no key or unique column, so inserting the same clip twice leaves two
            // rows; a failed insert returns -1 and is only logged.
            long result = db.insert("scheduleclip", null, values);
            Log.d("ScheduleClipDatabase", "add " + "data" + (result != -1));
        } catch (Exception e) {
            Log.e("ScheduleClipDatabase", "add data " + e.getMessage());
        }

    }

    /**
     * 获取type为2的片段
     */
    public List<ScheduleClip> getPendingClips() {
        // Reads rows of state 2 from every scene, with no deadline check and no purge.
        SQLiteDatabase db = getReadableDatabase();
        List<ScheduleClip> clips = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The text argument "2" still matches the INTEGER column, because SQLite applies the
            // column's affinity to the compared value.
            cursor = db.query("scheduleclip", null, "type=?", new String[]{"2"}, null
                    , null, null);
            while (cursor != null && cursor.moveToNext()) {
                final String scheduleName = cursor.getString(cursor.getColumnIndex("scene_name"));
                final long endDate = cursor.getLong(cursor.getColumnIndex("deadline"));
                final String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                final String keyValues = cursor.getString(cursor.getColumnIndex("key_values"));
                final int categoryId = cursor.getInt(cursor.getColumnIndex("scene_id"));
                final int clipId = cursor.getInt(cursor.getColumnIndex("style_id"));
                final long updateTime = cursor.getLong(cursor.getColumnIndex("sort_date"));
                final long startDate = cursor.getLong(cursor.getColumnIndex("date"));
                final String packageName = cursor.getString(cursor.getColumnIndex("port"));
                final String actionUrl = cursor.getString(cursor.getColumnIndex("message"));
                final int repeatCount = cursor.getInt(cursor.getColumnIndex("message_id"));

                final ScheduleClip clip = new ScheduleClip();
                clip.setClipId(clipId);
                clip.parseKeyValues(keyValues);
                clip.setRepeatCount(repeatCount);
                clip.setActionUrl(actionUrl);
                clip.setStartTime(startDate);
                clip.setPackageName(packageName);
                clip.setClipUrl(scheduleName);
                clip.setDisplayType(categoryId);
                clip.setEndTime(endDate);
                clip.setClipName(iconUrl);
                clip.setUpdateTime(updateTime);
                clip.setState(2);

                clips.add(clip);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return clips;
    }

    /**
     * 删除或者添加删除状态ScheduleClip
     */
    public void removeClip(ScheduleClip delete) {
        if (delete == null) {
            return;
        }
        int type = delete.getState();
        Log.d("ScheduleClipDatabase", "delete type = " + type);
        if (type == 1) {
            deleteClip(delete);
        } else {
            delete.setState(2);
            insert(delete);
        }
    }

    /**
     * 删除片段
     */
    public void deleteClip(ScheduleClip delete) {
        // Deletes every row whose key_values equals the clip's string, across all scenes and
        // types. A null clip or null key string raises an error inside the try, which is logged.
        try {
            SQLiteDatabase db = getWritableDatabase();
            int result = db.delete("scheduleclip", "key_values=?", new String[]{delete.getKeyValues()});
            Log.d("ScheduleClipDatabase", "delete " + (result != 0));
        } catch (Exception e) {
            Log.e("ScheduleClipDatabase", "delete user add " + e.getMessage());
        }
    }

    /**
     * IF NOT EXISTS lets this run against an existing table; sort_date is declared TEXT although a
     * long is written to it and read back with getLong.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //回调函数,第一次创建数据库的时候回调. 可以执行建表操作
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS scheduleclip(port TEXT, date INTEGER, message TEXT, type INTEGER, key_values TEXT, message_id INTEGER, scene_id INTEGER, deadline INTEGER, scene_name TEXT, style_id INTEGER, icon_url TEXT, sort_date TEXT)");

    }

    /**
     * Empty, so any later change of the version number leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
