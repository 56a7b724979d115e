/*
 * Keeps a local SQLite table of regular expressions keyed by type and refreshes it from a remote
 * text file. Two database files alternate: a stored flag picks which one getInstance opens, an
 * update loads the downloaded rows into the other file, and switchDatabase swaps the singleton,
 * empties and closes the old one and flips the flag. UpdateThread drives the refresh in order:
 * check the network, fetch the remote version and download URL, and only if that version is higher
 * than the stored one, download, load and switch. The stored version shows whether any data has
 * ever been loaded, and queryRegular checks it through available.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.Md5Util;
import cn.cydatix.online.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 正则表达式数据库
 *
 */
public class RegularDatabase extends SQLiteOpenHelper implements DatabaseProvider {

    /**
     * Current singleton; volatile so the double-checked read in getInstance and the swap in
     * switchDatabase are seen by other threads.
     */
    private static volatile RegularDatabase instance = null;
    /**
     * Download URL taken from the hosturl field of the version response; downloadToFile needs it,
     * so fetchRemoteVersion must succeed first in the same update.
     */
    private String hostUrl;
    private WeakReference<Context> contextRef;

    /**
     * Value of the backup flag read in applyFile for a non-first update; switchDatabase writes its
     * negation back, so the flag ends up naming the file just loaded.
     */
    private boolean usingBackup;
    /**
     * A new thread is started only when none exists or the last one has finished.
     */
    private UpdateThread updateThread;
    /**
     * Version reported by the server for this update, written to preferences by switchDatabase
     * once the rows are loaded; -1 when the fetch failed.
     */
    private long remoteVersion;
    /**
     * True during the first-ever update (stored version -1): applyFile then loads into the current
     * instance instead of the other file, and switchDatabase skips the swap and clears the flag.
     */
    private boolean initialSync;
    /**
     * Gate for queryRegular; set when a version was already stored at construction, or when an
     * update finishes.
     */
    private boolean available;

    private RegularDatabase(Context context, String databaseName) {
        // Schema version 1; onUpgrade does nothing, so the table layout from onCreate is fixed.
        super(context, databaseName, null, 1);

        // Only the application context is kept, and weakly, so the singleton holds no Activity.
        contextRef = new WeakReference<>(context.getApplicationContext());
        // A stored version other than -1 means an earlier update loaded rows, so queries may run
        // at once.
        long version = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getLong("cn.cydatix.online.smsapi.pref_regular_version", -1);
        if(version != -1) {
            available = true;
        }
    }

    public static RegularDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RegularDatabase.class) {
                if (instance == null) {
                    // The backup flag picks which of the two database files is current;
                    // switchDatabase flips it after each non-first update, so the next process
                    // start opens the newly loaded file.
                    boolean usingBackup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cn.cydatix.online.smsapi.pref_regular_use_backup", false);
                    if (!usingBackup) {
                        instance = new RegularDatabase(context, "cn_cydatix_online_smsapi_regular.db");
                    } else {
                        instance = new RegularDatabase(context, "cn_cydatix_online_smsapi_regular_backup.db");
                    }
                    // Registered once, when the singleton is first created.
                    CacheListenerRegistry.register(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }

    /**
     * 查询正则表达式
     */
    public synchronized String queryRegular(String type) {
        // Stays empty when not yet available, when type is null or empty, when no row matches, or
        // on any database error.
        String regular = "";
        if (!available) {
            Log.d("RegularDatabase", "RegularDatabase is not available yet!");
        } else if (TextUtils.isEmpty(type)) {
            Log.e("RegularDatabase", "Regular type can not be empty or null!");
        } else {
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.query("Regular", new String[]{"regular"}, "type=?", new String[]{type}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String temp = cursor.getString(0);
                        // type is the primary key, so at most one row matches; the stored text is
                        // passed through Md5Util.decode before it is returned.
                        regular = Md5Util.decode(temp);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return regular;
    }

    /**
     * 尚未下载过正则文件时启动更新
     */
    public void ensureUpdated() {
        // Starts an update only if no version has ever been stored.
        long l = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getLong("cn.cydatix.online.smsapi.pref_regular_version", -1);
        if (l == -1) {
            startUpdateThread();
        }
    }

    @Override
    public void refresh(Context context) {
        // Always starts a thread if none is running; whether anything is downloaded is still
        // decided by the version check in UpdateThread.
        startUpdateThread();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // type is the primary key, so inserting a type that is already present fails the whole
        // statement it is part of.
        db.execSQL("CREATE TABLE IF NOT EXISTS Regular (type text primary key,regular text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 从文件中加载正则内容到数据库
     */
    private void loadFromFile(File file, RegularDatabase database) {
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader in = new InputStreamReader(fis, "utf-8");
            BufferedReader reader = new BufferedReader(in);
            // The target is either the alternate file or, on the first sync, the current instance;
            // all batches run inside one transaction committed at the end.
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            // Prefix 'insert into Regular(type,regular) values '; start marks its end so each
            // batch can be cut back to it.
            StringBuffer first = new StringBuffer().append("insert into ").append("Regular").append('(');
            first.append("type").append(',');
            first.append("regular").append(')').append(" values ");
            StringBuilder second = new StringBuilder(first.toString());
            int start = first.length();
            int count = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                // 每行格式: {type}|{regular}，单引号转义后拼入SQL
                try {
                    // A line with no '|' makes substring throw before anything is appended, so the
                    // line is skipped. Text after the first '|' is the expression, so "a|x|y"
                    // gives type a and regular "x|y".
                    String type = line.substring(0, line.indexOf("|")).replace("'", "''");
                    String regular = line.substring(line.indexOf("|")+1).replace("'", "''");
                    // Each row is appended with a leading comma, which deleteCharAt(start) removes
                    // before running; two rows give values ('a','x'),('b','y').
                    second.append(",('");
                    second.append(type);
                    second.insert(second.length(), '\'');
                    second.insert(second.length(), ',');
                    second.insert(second.length(), '\'');
                    second.append(regular);
                    second.insert(second.length(), '\'');
                    second.append(')');
                    count++;
                    //每执行10条插入
                    if (count == 10) {
                        second.deleteCharAt(start);
                        try {
                            db.execSQL(second.toString());
                        } finally {
                            second.delete(start, second.length());
                            count = 0;
                        }
                    }
                } catch (Exception ex) {
                }
            }
            // Sends the remaining one to nine rows; 23 lines give two batches of ten and a final
            // one of three.
            if (count != 0) {
                try {
                    second.deleteCharAt(start);
                    db.execSQL(second.toString());
                } catch (Exception ex) {
                }
            }
            // Commits, then switchDatabase makes the loaded database current and records the
            // version; an exception before this point skips the switch and the stored version is
            // not advanced.
            db.setTransactionSuccessful();
            db.endTransaction();
            reader.close();
            switchDatabase(database);
        } catch (Exception ignore) {
        }
    }

    /**
     * 下载最新的正则文件
     */
    private boolean downloadToFile(File file) {
        InputStream in = null;
        OutputStream os = null;

        // Without a host URL nothing is downloaded and the update stops.
        if (hostUrl == null ||  hostUrl.trim().equals("") ){
            return false;
        }
        try {
            // The whole response body is held in memory, then copied to the file in 1 KB chunks;
            // true only if every chunk was written.
            byte[] data = HttpUtil2.getBytes(hostUrl);
            in = new ByteArrayInputStream(data);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    private void applyFile(File file) {
        usingBackup = false;
        RegularDatabase db;
        // A non-first update opens a second helper on the file the backup flag does not name, so
        // the current one keeps serving queries during the load.
        if (!initialSync) {
            usingBackup = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getBoolean("cn.cydatix.online.smsapi.pref_regular_use_backup", false);
            if (!usingBackup) {
                db = new RegularDatabase(contextRef.get(), "cn_cydatix_online_smsapi_regular_backup.db");
            } else {
                db = new RegularDatabase(contextRef.get(), "cn_cydatix_online_smsapi_regular.db");
            }
        } else {
            db = instance;
        }

        // A missing or empty file is not loaded, so no switch happens and the stored version stays
        // as it was.
        if (file != null && file.exists() && file.length() > 0) {
            loadFromFile(file, db);
        }
    }

    private void startUpdateThread() {
        if (updateThread == null || !updateThread.isAlive()) {
            updateThread = new UpdateThread();
            updateThread.start();
        }
    }

    /**
     * 获取最新的版本号
     */
    private long fetchRemoteVersion() {
        long result = -1L;
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            // A URL stored in preferences overrides the built-in one from ConfigConstants.
            String url = preference.getString("cn.cydatix.online.smsapi.url_param_joint_regular_version", null);
            if (url == null) {
                url = new String(ConfigConstants.REGULAR_VERSION_URL);
            }

            // POSTs with no body; the JSON answer must carry Returncode "200" for its fileversion
            // to be used, and any error, including a non-JSON answer, leaves the result at -1.
            byte[] data = HttpUtil2.post(url, null, contextRef.get());
            String json = new String(data);
            JSONObject jo = new JSONObject(json);
            if ("200".equals(jo.getString("Returncode"))) {
                result = jo.getLong("fileversion");
                // hosturl 为正则文件的下载地址
                try {
                    // hosturl is optional; if absent, hostUrl keeps any value from an earlier
                    // fetch.
                    hostUrl = jo.getString("hosturl");
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * 下载并应用新的正则文件
     */
    private void performUpdate() {
        File file = null;
        try {
            File directory = contextRef.get().getFilesDir();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Any leftover copy is removed so the download starts from an empty file, and the
            // finally block deletes it again whether or not loading worked.
            file = new File(directory, "cn_cydatix_online_smsapi_param_joint_regular.txt");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            boolean result = downloadToFile(file);
            if (result) {
                applyFile(file);
            }
        } catch (Exception ignore) {
        } finally {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 切换到新数据库并记录版本号
     */
    private void switchDatabase(RegularDatabase database) {
        if (!initialSync) {
            // The singleton is swapped first, so getInstance hands out the new database; locking
            // old then waits for any queryRegular running on it, since that method is synchronized
            // on the instance, before its rows are cleared and it is closed.
            synchronized (RegularDatabase.class) {
                RegularDatabase old = instance;
                instance = database;
                synchronized (old) {
                    SQLiteDatabase db = old.getWritableDatabase();
                    db.delete("Regular", null, null);
                    // The flag is flipped to name the file just loaded; commit writes
                    // synchronously.
                    PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit().putBoolean("cn.cydatix.online.smsapi.pref_regular_use_backup", !usingBackup).commit();
                    old.close();
                }
                System.gc();
            }
        } else {
            // The first sync loaded into the current instance, so there is nothing to swap.
            initialSync = false;
        }
        available = true;
        // Recording remoteVersion makes later checks skip downloads until the server reports a
        // higher number.
        PreferenceManager.getDefaultSharedPreferences(contextRef.get()).edit().putLong("cn.cydatix.online.smsapi.pref_regular_version", remoteVersion).commit();
        Log.d("RegularDatabase", "update regular database");
    }

    private class UpdateThread extends Thread {

        public void run() {
            try {
                // Without a network connection the thread ends with no change.
                if (!NetworkUtil.isNetworkAvailable(contextRef.get())) {
                    return;
                }
                long oldVersion = PreferenceManager.getDefaultSharedPreferences(contextRef.get()).getLong("cn.cydatix.online.smsapi.pref_regular_version", -1);
                remoteVersion = fetchRemoteVersion();
                // Stored 5 and remote 7 runs an update; remote 5 or a failed fetch (-1) does not.
                // A stored -1 with any remote version from 0 up marks the first sync.
                if ((oldVersion == -1 && remoteVersion > -1) ||
                        (remoteVersion > oldVersion)) {
                    if (oldVersion == -1) {
                        initialSync = true;
                    }
                    performUpdate();
                }
            } catch (Exception e) {
            }
        }
    }
}
