/*
 * Opens one process-wide Room database file on first request and exposes its DAO. getInstance uses
 * double-checked locking on a volatile field so that concurrent first callers build it only once.
 * It passes the application context, so the instance keeps no activity alive.
 */
package cn.melvera.xin.push;

import android.content.Context;

public abstract class PushDatabase extends android.arch.persistence.room.RoomDatabase {

    private static transient volatile PushDatabase instance;
    private static final String DB_NAME = "cn_melvera_xin_push.db";

    public static PushDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDatabase.class) {
                if (instance == null) {
                    instance = (PushDatabase) android.arch.persistence.room.Room.databaseBuilder(context.getApplicationContext(), PushDatabase.class, DB_NAME).build();
                }
            }
        }
        return instance;
    }

    public abstract PushDao pushDao();
}
