/*
 * Declares the Room database for the `da` analytics table and hands out one process-wide instance
 * of it. Callers use getInstance, which delegates to Companion.getInstance. That method builds the
 * database once with Room.databaseBuilder, registers the 1→2 migration and caches the result in
 * the volatile instance field. The DAO is reached through daDao or its getDaDao alias, which
 * DaDatabase_Impl implements.
 */
package cn.melvera.xin.log;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

public abstract class DaDatabase extends RoomDatabase {
    /**
     * Written only inside the synchronized block; volatile so the unlocked fast-path read in
     * Companion.getInstance sees a fully built database.
     */
    private static volatile DaDatabase instance;
    public static final Companion Companion = new Companion();

    // Version 2 added the page, menu, scene, input and font scale columns to `da`
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ALTER TABLE adds one column per statement, hence the separate calls, and
            // existing rows get NULL in each new column. This set must match the version 2 table
            // that validateMigration in DaDatabase_Impl checks, or opening an upgraded file
            // throws.
            database.execSQL("alter table da add column network text");
            database.execSQL("alter table da add column pageTag text");
            database.execSQL("alter table da add column pageSubTag text");
            database.execSQL("alter table da add column pageUseTime integer");
            database.execSQL("alter table da add column menuId integer");
            database.execSQL("alter table da add column menuName text");
            database.execSQL("alter table da add column firstSceneId integer");
            database.execSQL("alter table da add column firstSceneName text");
            database.execSQL("alter table da add column secondSceneId integer");
            database.execSQL("alter table da add column secondSceneName text");
            database.execSQL("alter table da add column inputText text");
            database.execSQL("alter table da add column portNumber text");
            database.execSQL("alter table da add column oldFontScale text");
            database.execSQL("alter table da add column newFontScale text");
        }
    };

    public abstract DataAnalysisDao daDao();

    /** The Kotlin callers' names: DaDatabase.getInstance(context) and the daDao property. */
    public static DaDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public final DataAnalysisDao getDaDao() {
        return daDao();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The fast path returns the cached database without locking. The second null check inside
         * the lock stops two threads that both saw null from building two databases. The context
         * is used only by the call that builds the database.
         */
        public final DaDatabase getInstance(Context context) {
            DaDatabase temp = instance;
            if (temp != null) return temp;
            // Double-checked locking on a shared monitor so only one database is built
            synchronized (DaDatabase.class) {
                temp = instance;
                if (temp == null) {
                    temp = Room.databaseBuilder(
                            context,
                            DaDatabase.class,
                            "cn_melvera_xin_log_da.db"
                    ).addMigrations(MIGRATION_1_2).build();
                    instance = temp;
                }
                return temp;
            }
        }
    }
}
