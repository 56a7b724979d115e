/*
 * Supplies the concrete Room pieces behind PushDatabase: an open helper that creates, validates or
 * drops the single `push` table, an invalidation tracker for that table, a full table wipe, and a
 * lazily built PushDaoImpl. The hash written into room_master_table on creation is the same first
 * hash passed to RoomOpenHelper, which Room checks against the stored value on open. The open-time
 * hooks store the database handle and forward onCreate and onOpen to the registered RoomDatabase
 * callbacks.
 */
package cn.melvera.xin.push;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class PushDatabase_Impl extends PushDatabase {
    private volatile PushDao _pushDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1 for this table layout.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `push`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names, types and nullability here must match the expected table checked
                // in validateMigration below, or opening throws IllegalStateException.
                db.execSQL("CREATE TABLE IF NOT EXISTS `push` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `push_time` INTEGER NOT NULL, `deadLine` INTEGER NOT NULL, `hasShown` INTEGER NOT NULL, `title` TEXT, `describe` TEXT, `open_type` INTEGER NOT NULL, `open_url` TEXT)");
                // room_master_table keeps a single row whose identity_hash must equal the first
                // hash string given to RoomOpenHelper below; changing the table without updating
                // both leaves them out of step.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f152497e17cfc53a87a4b733ed77b51\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open handle for the base class, then sets up change tracking and
                // calls each registered callback's onOpen in list order.
                PushDatabase_Impl.this.mDatabase = db;
                PushDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (PushDatabase_Impl.this.mCallbacks != null) {
                    int i = PushDatabase_Impl.this.mCallbacks.size();
                    for (int j = 0; j < i; j++) ((RoomDatabase.Callback) PushDatabase_Impl.this.mCallbacks.get(j)).onOpen(db);
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (PushDatabase_Impl.this.mCallbacks != null) {
                    int i = PushDatabase_Impl.this.mCallbacks.size();
                    for (int j = 0; j < i; j++) ((RoomDatabase.Callback) PushDatabase_Impl.this.mCallbacks.get(j)).onCreate(db);
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Describes the expected table. The boolean marks NOT NULL, and the trailing
                // number is the column's position in the primary key: 1 for id and 0 for every
                // other column.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(8);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                columns.put("push_time", new TableInfo.Column("push_time", "INTEGER", true, 0));
                columns.put("deadLine", new TableInfo.Column("deadLine", "INTEGER", true, 0));
                columns.put("hasShown", new TableInfo.Column("hasShown", "INTEGER", true, 0));
                columns.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                columns.put("describe", new TableInfo.Column("describe", "TEXT", false, 0));
                columns.put("open_type", new TableInfo.Column("open_type", "INTEGER", true, 0));
                columns.put("open_url", new TableInfo.Column("open_url", "TEXT", false, 0));
                TableInfo expected = new TableInfo("push", columns,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo existing = TableInfo.read(db, "push");
                if (!expected.equals(existing))
                    throw new IllegalStateException(
                            "Migration didn't properly handle push(cn.melvera.xin.push.LocalNotification).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "6f152497e17cfc53a87a4b733ed77b51", "45d10b2c319b8d122bb913b262c270d3");
        SupportSQLiteOpenHelper.Configuration openHelperConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(roomOpenHelper).build();
        return configuration.sqliteOpenHelperFactory.create(openHelperConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws unless main-thread queries were allowed, since the delete and VACUUM below do
        // disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `push`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even if the delete failed. A full WAL checkpoint writes pending pages back, and
            // VACUUM is skipped while this connection is still inside a transaction, because
            // SQLite rejects VACUUM there.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) _db.execSQL("VACUUM");
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Listing `push` lets Room notify its observers when writes touch that table.
        return new InvalidationTracker(this, new String[]{"push"});
    }

    @Override
    public PushDao pushDao() {
        // The volatile read avoids locking once the DAO exists, and the synchronized recheck stops
        // two threads from each building one.
        if (this._pushDao != null) return this._pushDao;
        synchronized (this) {
            if (this._pushDao == null) this._pushDao = new PushDaoImpl(this);
            return this._pushDao;
        }
    }
}
