/*
 * Concrete Room database that creates, opens, validates and clears the `da` table.
 * createOpenHelper passes a RoomOpenHelper delegate at schema version 2 to the configured SQLite
 * helper factory. The delegate builds tables on first create, forwards create and open events to
 * registered callbacks, and after an upgrade compares the migrated table with the expected schema.
 * clearAllTables empties the table, and daDao lazily builds one DAO bound to this database. The
 * invalidation tracker watches only `da`.
 */
package cn.melvera.xin.log;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class DaDatabase_Impl extends DaDatabase {
    private volatile DataAnalysisDao daDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 2 is the schema version; an older file is upgraded through the registered
        // migrations and then checked by validateMigration. The first hash string is the one
        // written into room_master_table below, so Room can tell on open whether the file's schema
        // matches this code.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                // Full version 2 schema for fresh installs; only id and eventType are NOT NULL,
                // and every other column accepts NULL, like the columns MIGRATION_1_2 adds.
                database.execSQL("CREATE TABLE IF NOT EXISTS `da` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `occurTime` INTEGER, `packageName` TEXT, `appName` TEXT, `appVersionCode` INTEGER, `appVersionName` TEXT, `deviceId` TEXT, `iccid` TEXT, `imsi` TEXT, `imei` TEXT, `androidVersion` TEXT, `phoneModel` TEXT, `manufacturer` TEXT, `phoneNumber` TEXT, `network` TEXT, `appUseTime` INTEGER, `pageTag` TEXT, `pageSubTag` TEXT, `pageUseTime` INTEGER, `menuId` INTEGER, `menuName` TEXT, `firstSceneId` INTEGER, `firstSceneName` TEXT, `secondSceneId` INTEGER, `secondSceneName` TEXT, `inputText` TEXT, `portNumber` TEXT, `oldFontScale` TEXT, `newFontScale` TEXT, `eventType` INTEGER NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 of room_master_table holds the identity hash that RoomOpenHelper compares
                // on later opens.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f633902ab84d1420f0fd022a62f45e6e\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Drops only `da`; room_master_table is left in place.
                database.execSQL("DROP TABLE IF EXISTS `da`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                // mCallbacks is null when no callback was added to the builder; the size is read
                // once before the loop.
                if (DaDatabase_Impl.this.mCallbacks != null) {
                    int _size = DaDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        DaDatabase_Impl.this.mCallbacks.get(_i).onCreate(database);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The open database is stored and the invalidation tracker set up before the
                // callbacks run, so a callback that queries sees this state already in place.
                DaDatabase_Impl.this.mDatabase = database;
                DaDatabase_Impl.this.internalInitInvalidationTracker(database);
                if (DaDatabase_Impl.this.mCallbacks != null) {
                    int _size = DaDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        DaDatabase_Impl.this.mCallbacks.get(_i).onOpen(database);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase database) {
                // Expected `da` shape with 30 columns. In each TableInfo.Column the last two
                // arguments are NOT NULL and primary-key position (id is 1, the rest 0). There are
                // no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsDa = new HashMap<String, TableInfo.Column>(30);
                _columnsDa.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsDa.put("occurTime", new TableInfo.Column("occurTime", "INTEGER", false, 0));
                _columnsDa.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
                _columnsDa.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
                _columnsDa.put("appVersionCode", new TableInfo.Column("appVersionCode", "INTEGER", false, 0));
                _columnsDa.put("appVersionName", new TableInfo.Column("appVersionName", "TEXT", false, 0));
                _columnsDa.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0));
                _columnsDa.put("iccid", new TableInfo.Column("iccid", "TEXT", false, 0));
                _columnsDa.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0));
                _columnsDa.put("imei", new TableInfo.Column("imei", "TEXT", false, 0));
                _columnsDa.put("androidVersion", new TableInfo.Column("androidVersion", "TEXT", false, 0));
                _columnsDa.put("phoneModel", new TableInfo.Column("phoneModel", "TEXT", false, 0));
                _columnsDa.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
                _columnsDa.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
                _columnsDa.put("network", new TableInfo.Column("network", "TEXT", false, 0));
                _columnsDa.put("appUseTime", new TableInfo.Column("appUseTime", "INTEGER", false, 0));
                _columnsDa.put("pageTag", new TableInfo.Column("pageTag", "TEXT", false, 0));
                _columnsDa.put("pageSubTag", new TableInfo.Column("pageSubTag", "TEXT", false, 0));
                _columnsDa.put("pageUseTime", new TableInfo.Column("pageUseTime", "INTEGER", false, 0));
                _columnsDa.put("menuId", new TableInfo.Column("menuId", "INTEGER", false, 0));
                _columnsDa.put("menuName", new TableInfo.Column("menuName", "TEXT", false, 0));
                _columnsDa.put("firstSceneId", new TableInfo.Column("firstSceneId", "INTEGER", false, 0));
                _columnsDa.put("firstSceneName", new TableInfo.Column("firstSceneName", "TEXT", false, 0));
                _columnsDa.put("secondSceneId", new TableInfo.Column("secondSceneId", "INTEGER", false, 0));
                _columnsDa.put("secondSceneName", new TableInfo.Column("secondSceneName", "TEXT", false, 0));
                _columnsDa.put("inputText", new TableInfo.Column("inputText", "TEXT", false, 0));
                _columnsDa.put("portNumber", new TableInfo.Column("portNumber", "TEXT", false, 0));
                _columnsDa.put("oldFontScale", new TableInfo.Column("oldFontScale", "TEXT", false, 0));
                _columnsDa.put("newFontScale", new TableInfo.Column("newFontScale", "TEXT", false, 0));
                _columnsDa.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDa = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDa = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDa = new TableInfo("da", _columnsDa, _foreignKeysDa, _indicesDa);
                final TableInfo _existingDa = TableInfo.read(database, "da");
                // TableInfo.equals compares names, types, nullability and key positions. For
                // example, if MIGRATION_1_2 lacked its newFontScale statement, Found would list 29
                // columns against 30 expected. Opening the upgraded file would then throw, with
                // both schemas in the message.
                if (!_infoDa.equals(_existingDa)) {
                    throw new IllegalStateException("Migration didn't properly handle da(cn.melvera.xin.log.DataAnalysis).\n"
                            + " Expected:\n" + _infoDa + "\n"
                            + " Found:\n" + _existingDa);
                }
            }
        }, "f633902ab84d1420f0fd022a62f45e6e", "6ad92db77b9b843310783258940170c8");
        // The helper gets the file name from the configuration and this callback, so create, open
        // and upgrade all go through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(callback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Must run off the main thread; the delete sits in a Room transaction so it commits or
        // rolls back as a whole.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `da`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run in finally, after endTransaction, even if the delete
            // threw. VACUUM is skipped while an enclosing transaction is still open, since SQLite
            // rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) _db.execSQL("VACUUM");
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `da` is tracked, so observers hear about changes to that table alone.
        return new InvalidationTracker(this, "da");
    }

    @Override
    public DataAnalysisDao daDao() {
        // Lazy DAO creation with double-checked locking on this database. The volatile field lets
        // callers that skip the lock see a fully constructed DataAnalysisDao_Impl.
        if (daDao != null) {
            return daDao;
        } else {
            synchronized (this) {
                // Rechecked under the lock so two threads that both passed the first check still
                // create a single DataAnalysisDao_Impl.
                if (daDao == null) {
                    daDao = new DataAnalysisDao_Impl(this);
                }
                return daDao;
            }
        }
    }
}
