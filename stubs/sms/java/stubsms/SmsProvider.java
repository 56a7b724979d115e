// A stand-in for the device's system SMS provider (content://sms), which Robolectric doesn't have.
package stubsms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The system's SMS store as a table in memory: content://sms/..., one message by id, a conversation by thread. */
public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " body TEXT, subject TEXT, person TEXT, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, date INTEGER)");
        return true;
    }

    private String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? "_id=" + last : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("sms", projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String thread = uri.getPath().startsWith("/conversations/") ? uri.getLastPathSegment() : null;
        return thread != null ? db.delete("sms", "thread_id=?", new String[] {thread}) : db.delete("sms", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
