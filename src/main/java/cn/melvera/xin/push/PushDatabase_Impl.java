package cn.melvera.xin.push;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class PushDatabase_Impl extends PushDatabase {
    private volatile PushDao _pushDao;

    @Override
    protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
        h roomOpenHelper = new h(configuration, new h.a_2(1) {
            @Override
            public void a(android.arch.b.a.b db) {
                db.c("DROP TABLE IF EXISTS `push`");
            }

            @Override
            public void b(android.arch.b.a.b db) {
                // Column names, types and nullability here must match the expected table checked
                // in e below, or opening throws IllegalStateException.
                db.c("CREATE TABLE IF NOT EXISTS `push` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `push_time` INTEGER NOT NULL, `deadLine` INTEGER NOT NULL, `hasShown` INTEGER NOT NULL, `title` TEXT, `describe` TEXT, `open_type` INTEGER NOT NULL, `open_url` TEXT)");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This string is the same as the first hash argument passed to the constructor
                // below; keep the two in step.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f152497e17cfc53a87a4b733ed77b51\")");
            }

            @Override
            public void c(android.arch.b.a.b db) {
                PushDatabase_Impl.this.a_6 = db;
                PushDatabase_Impl.this.a(db);
                if (PushDatabase_Impl.this.c_3 != null) {
                    int i = PushDatabase_Impl.this.c_3.size();
                    for (int j = 0; j < i; j++) ((android.arch.b.b.f.b) PushDatabase_Impl.this.c_3.get(j)).b(db);
                }
            }

            @Override
            protected void d(android.arch.b.a.b db) {
                if (PushDatabase_Impl.this.c_3 != null) {
                    int i = PushDatabase_Impl.this.c_3.size();
                    for (int j = 0; j < i; j++) ((android.arch.b.b.f.b) PushDatabase_Impl.this.c_3.get(j)).a(db);
                }
            }

            @Override
            protected void e(android.arch.b.a.b db) {
                // Each entry gives name, SQL type, a NOT NULL flag and the primary key position: 1
                // for id and 0 for every other column.
                HashMap<String, android.arch.b.b.b.a_2.a_3> columns = new HashMap<>(8);
                columns.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                columns.put("push_time", new android.arch.b.b.b.a_2.a_3("push_time", "INTEGER", true, 0));
                columns.put("deadLine", new android.arch.b.b.b.a_2.a_3("deadLine", "INTEGER", true, 0));
                columns.put("hasShown", new android.arch.b.b.b.a_2.a_3("hasShown", "INTEGER", true, 0));
                columns.put("title", new android.arch.b.b.b.a_2.a_3("title", "TEXT", false, 0));
                columns.put("describe", new android.arch.b.b.b.a_2.a_3("describe", "TEXT", false, 0));
                columns.put("open_type", new android.arch.b.b.b.a_2.a_3("open_type", "INTEGER", true, 0));
                columns.put("open_url", new android.arch.b.b.b.a_2.a_3("open_url", "TEXT", false, 0));
                android.arch.b.b.b.a_2 expected = new android.arch.b.b.b.a_2("push", columns,
                        new HashSet<android.arch.b.b.b.a_2.b>(0), new HashSet<android.arch.b.b.b.a_2.d>(0));
                android.arch.b.b.b.a_2 existing = android.arch.b.b.b.a_2.a(db, "push");
                // The live table is compared column by column, and any difference stops the
                // database from opening with the message below.
                if (!expected.equals(existing))
                    throw new IllegalStateException(
                            "Migration didn't properly handle push(cn.melvera.xin.push.LocalNotification).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "6f152497e17cfc53a87a4b733ed77b51", "45d10b2c319b8d122bb913b262c270d3");
        android.arch.b.a.c.b openHelperConfig = android.arch.b.a.c.b.a(configuration.b).a(configuration.c).a(roomOpenHelper).a();
        return configuration.a.a(openHelperConfig);
    }

    @Override
    protected android.arch.b.b.d c() {
        // Only the push table is listed here.
        return new android.arch.b.b.d(this, new String[]{"push"});
    }

    @Override
    public PushDao pushDao() {
        // This path takes no lock. _pushDao is volatile, so a published instance is seen fully
        // built.
        if (this._pushDao != null) return this._pushDao;
        synchronized (this) {
            // The null check is repeated under the lock so that callers racing past the fast path
            // share one PushDaoImpl.
            if (this._pushDao == null) this._pushDao = new PushDaoImpl(this);
            return this._pushDao;
        }
    }
}
