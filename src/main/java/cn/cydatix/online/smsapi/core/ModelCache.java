/*
 * Stores Model objects in a SQLite table keyed by port, province area code and model type, using
 * ObjectSerializer to turn each model into a blob. A single shared instance holds the application
 * context. saveModels replaces a port's rows inside a transaction and records list order in
 * _index, and queryModels reads them back in that order for the device's area, falling back to the
 * nationwide code. Read methods swallow errors and return null, empty or partial results instead
 * of throwing.
 */
package cn.cydatix.online.smsapi.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.Model;
import cn.cydatix.online.util.DeviceInfo;
import cn.melvera.xin.cache.ObjectSerializer;
import cn.cydatix.online.util.Province;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelCache extends SQLiteOpenHelper {
    /**
     * Held weakly and taken from the application context; used only to read the ICCID in
     * queryModels.
     */
    private WeakReference<Context> contextRef;
    private volatile static ModelCache instance;

    private ModelCache(Context context) {
        super(context, "cn_cydatix_online_smsapi_model_cache.db", null, 1);
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Double-checked lazy singleton: the volatile field makes the published instance visible to
     * other threads, and later calls ignore their context argument.
     */
    public static ModelCache getInstance(Context context) {
        if (instance == null) {
            synchronized (ModelCache.class) {
                if (instance == null) {
                    instance = new ModelCache(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // model holds the serialized blob, and _index keeps the position each model had in the
        // saved list.
        db.execSQL("create table if not exists model_cache(_id integer PRIMARY KEY AUTOINCREMENT, port text NOT NULL, province text NOT NULL, model text, model_type " +
            "text, modelID text,updateTime text,_index integer)");
    }

    /**
     * The schema version is 1, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null, not an empty list, when the cursor is null or yields no Model. Rows that do
     * not deserialize to a Model are skipped, an exception stops reading but keeps the models read
     * so far, and a non-null cursor is closed.
     */
    private List<Model> readModels(Cursor cursor) {
        List<Model> models = null;
        try {
            while (cursor != null && cursor.moveToNext()) {
                byte[] bytes = cursor.getBlob(cursor.getColumnIndex("model"));
                Object m = ObjectSerializer.deserialize(bytes);
                if (m != null && m instanceof Model) {
                    if (models == null) {
                        models = new ArrayList<>();
                    }
                    models.add((Model) m);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return models;
    }

    /**
     * Collects each distinct non-empty port once, in the order rows come back; the set drops
     * repeats because a port can have many rows.
     */
    List<String> getAllPorts() {
        List<String> ports = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Set<String> portSet = new HashSet<>();
            cursor = db.query("model_cache", new String[]{"port"},
                null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String port = cursor.getString(cursor.getColumnIndex("port"));
                if (!TextUtils.isEmpty(port) && portSet.add(port)) {
                    ports.add(port);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ports;
    }

    /**
     * 使用port和当前点的地区code查询模版数据，若没有找到，则使用 全国(默认)地区code查询
     */
    synchronized List<Model> queryModels(String port, String modelType) {
        List<Model> models = null;

        // The province filter is Province.getAreaCodeFromImsi applied to the value from
        // DeviceInfo.getIccid.
        String iccid = DeviceInfo.getIccid(contextRef.get());
        String areaCode = Province.getAreaCodeFromImsi(iccid);

        try {
            SQLiteDatabase db = getReadableDatabase();
            models = readModels(db.query("model_cache", new String[]{"model"},
                "port=? and province=? and model_type=? ",
                new String[]{port, areaCode, modelType},
                null, null, "_index ASC"));

            // Second pass: when nothing matches the device's area, the same port and type are read
            // with Province.QUANGUO's code.
            if (models == null || models.size() == 0) {
                models = readModels(db.query("model_cache", new String[]{"model"},
                    "port=? and province=? and model_type=? ",
                    new String[]{port, Province.QUANGUO.getAreaCode(), modelType},
                    null, null, "_index ASC"));
            }
        } catch (Exception e) {
        }
        // Null means neither pass found a model or an error occurred.
        return models;
    }

    /**
     * Removes every row of the port whatever its province or type, and errors are ignored.
     */
    public synchronized void deleteByPort(String port) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("model_cache", "port=?", new String[]{port});
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty list returns false without touching the table.
     */
    synchronized boolean saveModels(List<Model> models, String modelType) {
        if (models == null || models.size() == 0) {
            return false;
        }

        // Opening the database sits outside the try, so a failure here reaches the caller instead
        // of returning false.
        SQLiteDatabase db = getWritableDatabase();
        try {
            int insertedOrderIndex = 0;
            int len = models.size();
            db.beginTransaction();
            // Only rows for the first model's port are cleared, so that port's whole previous set,
            // across all provinces and types, is replaced by this list.
            db.delete("model_cache", "port=?", new String[]{models.get(0).getPort()});
            for (int i = 0; i < len; i++) {
                Model model = models.get(i);
                ContentValues values = new ContentValues();
                // Counts from 0 in list order, e.g. three models get _index 0, 1 and 2, which
                // queryModels sorts on; the integer column affinity stores the text as a number.
                values.put("_index", String.valueOf(insertedOrderIndex++));
                values.put("modelID", model.getModelID());
                values.put("port", model.getPort());
                values.put("province", model.getProvinceCode());
                values.put("updateTime", model.getUpdateTime());
                values.put("model", ObjectSerializer.serialize(model));
                // Every row written by this call gets the same modelType.
                values.put("model_type", modelType);
                db.insert("model_cache", null, values);
            }
            // Without this call the delete and inserts are rolled back together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // finally still runs. Without setTransactionSuccessful, endTransaction rolls back the
            // port delete and the inserts together.
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Reads model_type from whichever row SQLite returns first, since there is no ORDER BY;
     * returns null when the table is empty or on error.
     */
    String getModelType() {
        String modelType = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            c = db.query("model_cache", new String[]{
                    "model_type"}, null,
                null, null, null, null);
            if (c != null && c.moveToFirst()) {
                modelType = c.getString(c.getColumnIndex("model_type"));
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return modelType;
    }
}
