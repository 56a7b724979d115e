/*
 * Maps LocalNotification objects to and from the `push` table through the Room database passed in.
 * Three statement adapters, built once in the constructor, bind an entity's fields to an insert,
 * to a delete keyed by id and to a full-row update keyed by id. Each write method wraps its
 * adapter call in a transaction on the shared database. The three read methods acquire a pooled
 * query and bind its arguments. They copy each cursor row into a new entity through the setters,
 * then close the cursor and release the query in a finally block.
 */
package cn.melvera.xin.push;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PushDaoImpl implements PushDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * The adapters compile their statement from createQuery and reuse it. bind is called once per
     * entity before execution, with 1-based parameter positions that follow the column order in
     * the SQL text.
     */
    public PushDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<LocalNotification>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new entity gets its row id from
                // AUTOINCREMENT, while a nonzero id is inserted as given. OR ABORT makes a clash
                // on an existing id throw instead of overwriting. Example:
                // LocalNotification.create leaves id 0, so the row takes the next free id.
                return "INSERT OR ABORT INTO `push`(`id`,`push_time`,`deadLine`,`hasShown`,`title`,`describe`,`open_type`,`open_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalNotification notification) {
                statement.bindLong(1, notification.getId());
                statement.bindLong(2, notification.getPushTime());
                statement.bindLong(3, notification.getDeadLine());
                statement.bindLong(4, notification.getHasShown());
                // Null strings are bound as SQL NULL, which the nullable TEXT columns accept.
                // Entities built by LocalNotification.create never carry nulls here.
                if (notification.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, notification.getTitle());
                }
                if (notification.getDescribe() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, notification.getDescribe());
                }
                statement.bindLong(7, notification.getOpenType());
                if (notification.getOpenUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, notification.getOpenUrl());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LocalNotification>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `push` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalNotification notification) {
                // Only the id identifies the row, so an entity read back from the table deletes
                // its own row, while one still holding id 0 matches nothing.
                statement.bindLong(1, notification.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<LocalNotification>(db) {
            @Override
            public String createQuery() {
                // id is bound at position 9 for the WHERE clause and rewritten at position 1 with
                // the same value, so the row key stays the same. Every other column is overwritten
                // from the entity, including hasShown.
                return "UPDATE OR ABORT `push` SET `id` = ?,`push_time` = ?,`deadLine` = ?,`hasShown` = ?,`title` = ?,`describe` = ?,`open_type` = ?,`open_url` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalNotification notification) {
                statement.bindLong(1, notification.getId());
                statement.bindLong(2, notification.getPushTime());
                statement.bindLong(3, notification.getDeadLine());
                statement.bindLong(4, notification.getHasShown());
                if (notification.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, notification.getTitle());
                }
                if (notification.getDescribe() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, notification.getDescribe());
                }
                statement.bindLong(7, notification.getOpenType());
                if (notification.getOpenUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, notification.getOpenUrl());
                }
                statement.bindLong(9, notification.getId());
            }
        };
    }

    @Override
    public LocalNotification queryNextPending() {
        // The hasShown filter applies inside MIN and to the outer match, so only an unshown
        // row at that time is returned. With no unshown rows MIN is NULL and
        // nothing matches.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM push WHERE hasShown = 0 AND push_time = (SELECT MIN(push_time) FROM push WHERE hasShown = 0)", 0);
        Cursor cursor = this.database.query(query);
        try {
            // Column positions are looked up by name before the cursor moves, so a missing column
            // throws IllegalArgumentException even when no rows match.
            int id = cursor.getColumnIndexOrThrow("id");
            int pushTime = cursor.getColumnIndexOrThrow("push_time");
            int deadLine = cursor.getColumnIndexOrThrow("deadLine");
            int hasShown = cursor.getColumnIndexOrThrow("hasShown");
            int title = cursor.getColumnIndexOrThrow("title");
            int describe = cursor.getColumnIndexOrThrow("describe");
            int openType = cursor.getColumnIndexOrThrow("open_type");
            int openUrl = cursor.getColumnIndexOrThrow("open_url");
            LocalNotification item = null;
            // Only the first row is read. If several unshown rows share the earliest push_time,
            // the others are not returned here. An empty cursor yields null.
            if (cursor.moveToFirst()) {
                item = new LocalNotification();
                item.setId(cursor.getInt(id));
                item.setPushTime(cursor.getLong(pushTime));
                item.setDeadLine(cursor.getLong(deadLine));
                item.setHasShown(cursor.getInt(hasShown));
                item.setTitle(cursor.getString(title));
                item.setDescribe(cursor.getString(describe));
                item.setOpenType(cursor.getInt(openType));
                item.setOpenUrl(cursor.getString(openUrl));
            }
            return item;
        } finally {
            // The cursor is closed before release hands the query object back to Room's shared
            // pool; the query must not be touched after release.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<LocalNotification> queryBefore(long time) {
        // Selects rows strictly earlier than time, shown or not, oldest first; a row whose
        // push_time equals time is excluded.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM push WHERE push_time < ? ORDER BY push_time ASC", 1);
        query.bindLong(1, time);
        Cursor cursor = this.database.query(query);
        try {
            int id = cursor.getColumnIndexOrThrow("id");
            int pushTime = cursor.getColumnIndexOrThrow("push_time");
            int deadLine = cursor.getColumnIndexOrThrow("deadLine");
            int hasShown = cursor.getColumnIndexOrThrow("hasShown");
            int title = cursor.getColumnIndexOrThrow("title");
            int describe = cursor.getColumnIndexOrThrow("describe");
            int openType = cursor.getColumnIndexOrThrow("open_type");
            int openUrl = cursor.getColumnIndexOrThrow("open_url");
            // The list is pre-sized to the row count; no matching rows gives an empty list rather
            // than null.
            ArrayList<LocalNotification> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LocalNotification item = new LocalNotification();
                item.setId(cursor.getInt(id));
                item.setPushTime(cursor.getLong(pushTime));
                item.setDeadLine(cursor.getLong(deadLine));
                item.setHasShown(cursor.getInt(hasShown));
                item.setTitle(cursor.getString(title));
                item.setDescribe(cursor.getString(describe));
                item.setOpenType(cursor.getInt(openType));
                item.setOpenUrl(cursor.getString(openUrl));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<LocalNotification> queryMatching(String title, String describe, long pushTime, int openType, String openUrl) {
        // Requires an exact match on every bound field, while id, deadLine and hasShown are not
        // compared, so rows differing only in those are all returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM push WHERE push_time = ? AND title = ? AND describe = ? AND open_type = ? AND open_url = ?", 5);
        query.bindLong(1, pushTime);
        if (title == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, title);
        }
        if (describe == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, describe);
        }
        query.bindLong(4, openType);
        if (openUrl == null) {
            query.bindNull(5);
        } else {
            query.bindString(5, openUrl);
        }
        Cursor cursor = this.database.query(query);
        try {
            int id = cursor.getColumnIndexOrThrow("id");
            int pushTimeIndex = cursor.getColumnIndexOrThrow("push_time");
            int deadLine = cursor.getColumnIndexOrThrow("deadLine");
            int hasShown = cursor.getColumnIndexOrThrow("hasShown");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int describeIndex = cursor.getColumnIndexOrThrow("describe");
            int openTypeIndex = cursor.getColumnIndexOrThrow("open_type");
            int openUrlIndex = cursor.getColumnIndexOrThrow("open_url");
            ArrayList<LocalNotification> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LocalNotification item = new LocalNotification();
                item.setId(cursor.getInt(id));
                item.setPushTime(cursor.getLong(pushTimeIndex));
                item.setDeadLine(cursor.getLong(deadLine));
                item.setHasShown(cursor.getInt(hasShown));
                item.setTitle(cursor.getString(titleIndex));
                item.setDescribe(cursor.getString(describeIndex));
                item.setOpenType(cursor.getInt(openTypeIndex));
                item.setOpenUrl(cursor.getString(openUrlIndex));
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(LocalNotification localNotification) {
        // setTransactionSuccessful() is reached only when the write returns without throwing;
        // endTransaction() runs in finally either way.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(localNotification);
            this.database.setTransactionSuccessful();
            return;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<LocalNotification> localNotifications) {
        this.database.beginTransaction();
        try {
            // All rows go through one beginTransaction()/endTransaction() pair; if any delete throws,
            // setTransactionSuccessful() is skipped.
            this.deletionAdapter.handleMultiple(localNotifications);
            this.database.setTransactionSuccessful();
            return;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(LocalNotification localNotification) {
        this.database.beginTransaction();
        try {
            // handle returns the number of rows the statement changed: 1 when a row with that id
            // existed, 0 otherwise.
            int count = this.deletionAdapter.handle(localNotification);
            this.database.setTransactionSuccessful();
            return count;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(LocalNotification localNotification) {
        this.database.beginTransaction();
        try {
            // The changed-row count is discarded, so an entity whose id matches no row causes no
            // change and no error.
            this.updateAdapter.handle(localNotification);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }


}
