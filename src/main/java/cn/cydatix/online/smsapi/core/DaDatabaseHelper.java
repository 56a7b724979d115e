package cn.cydatix.online.smsapi.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cydatix.online.smsapi.StatEvent;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single process-wide helper over the "da" event table that buffers stat events until they are
 * uploaded and deleted.
 */
public class DaDatabaseHelper extends SQLiteOpenHelper {
    private final static int DATABASE_VERSION  = 3;
    private static volatile DaDatabaseHelper instance = null;
    
    private DaDatabaseHelper(Context context) {
        super(context, 
                "cn_cydatix_online_smsapi_da.db", 
                null, 
                DATABASE_VERSION);
    }
    
    /**
     * Double-checked locking; it relies on instance being volatile so other threads never see a
     * half-built helper. The Context from the first call is the one kept.
     */
    public static DaDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DaDatabaseHelper.class) {
                if (instance == null) {
                    instance = new DaDatabaseHelper(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Turns the current cursor row into the upload JSON. Nullable string fields become "" and
     * app_name, phone_model and manufacturer are URL-encoded. Any exception is swallowed, so the
     * caller may get null.
     */
    private synchronized JSONObject cursorToJson(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        JSONObject json = null;
        try {
            int eventType = cursor.getInt(cursor.getColumnIndex("event_type"));
            long occurTime = cursor.getLong(cursor.getColumnIndex("occur_time"));
            String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            String appName = cursor.getString(cursor.getColumnIndex("app_name"));
            String appVersionCode = cursor.getString(cursor.getColumnIndex("app_version_code"));
            String appVersionName = cursor.getString(cursor.getColumnIndex("app_version_name"));
            String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
            String port = cursor.getString(cursor.getColumnIndex("port"));
            String modelId = cursor.getString(cursor.getColumnIndex("model_id"));
            String cardMenuId = cursor.getString(cursor.getColumnIndex("card_menu_id"));
            String serverMenuId = cursor.getString(cursor.getColumnIndex("server_menu_id"));
            String menuName = cursor.getString(cursor.getColumnIndex("menu_name"));
            String sdkVersionCode = cursor.getString(cursor.getColumnIndex("sdk_version_code"));
            String sdkVersionName = cursor.getString(cursor.getColumnIndex("sdk_version_name"));
            String integrationType = cursor.getString(cursor.getColumnIndex("integration_type"));
            String iccid = cursor.getString(cursor.getColumnIndex("iccid"));
            String imsi = cursor.getString(cursor.getColumnIndex("imsi"));
            String androidVersion = cursor.getString(cursor.getColumnIndex("android_version"));
            String phoneModel = cursor.getString(cursor.getColumnIndex("phone_model"));
            String imei = cursor.getString(cursor.getColumnIndex("imei"));
            String manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            String bannerRank = cursor.getString(cursor.getColumnIndex("banner_rank"));
            String advertId = cursor.getString(cursor.getColumnIndex("advert_id"));
            String advertName = cursor.getString(cursor.getColumnIndex("advert_name"));
            String ext1 = cursor.getString(cursor.getColumnIndex("ext_1"));
            String ext2 = cursor.getString(cursor.getColumnIndex("ext_2"));
            String ext3 = cursor.getString(cursor.getColumnIndex("ext_3"));
            String ext4 = cursor.getString(cursor.getColumnIndex("ext_4"));
            
            // The object exists before any put, so an exception in a later put returns it only
            // partly filled.
            json = new JSONObject();
            json.put("event_type", eventType);
            json.put("occur_time", occurTime);
            json.put("package_name", packageName);
            json.put("app_name", appName == null ? "" : URLEncoder.encode(appName, "UTF-8"));
            json.put("app_version_code", appVersionCode);
            json.put("app_version_name", appVersionName);
            json.put("device_id", deviceId == null ? "" : deviceId);
            json.put("port", port == null ? "" : port);
            json.put("model_id", modelId == null ? "" : modelId);
            // Some upload keys are camelCase (cardMenuId, serverMenuId, integrationType,
            // bannerRank, advertId, advertName) while the columns are snake_case. Keep both
            // spellings when renaming.
            json.put("cardMenuId", cardMenuId == null ? "" : cardMenuId);
            json.put("serverMenuId", serverMenuId == null ? "" : serverMenuId);
            json.put("menu_name", menuName == null ? "" : menuName);
            json.put("sdk_version_code", sdkVersionCode);
            json.put("sdk_version_name", sdkVersionName);
            json.put("integrationType", integrationType);
            json.put("iccid", iccid);
            json.put("imsi", imsi);
            json.put("android_version", androidVersion);
            json.put("phone_model", phoneModel == null ? "" : URLEncoder.encode(phoneModel, "UTF-8"));
            json.put("imei", imei);
            json.put("manufacturer", manufacturer == null ? "" : URLEncoder.encode(manufacturer, "UTF-8"));
            json.put("phone_number", phoneNumber == null ? "" : phoneNumber);
            json.put("bannerRank", bannerRank);
            json.put("advertId", advertId == null ? "" : advertId);
            json.put("advertName", advertName == null ? "" : advertName);
            json.put("ext_1", ext1 == null ? "" : ext1);
            json.put("ext_2", ext2 == null ? "" : ext2);
            json.put("ext_3", ext3 == null ? "" : ext3);
            json.put("ext_4", ext4 == null ? "" : ext4);
        } catch (Exception ex) {
        }
        return json;
    }
    
    /**
     * Column names here must match onCreate and onUpgrade exactly. A null event gives null values.
     */
    private synchronized ContentValues toContentValues(StatEvent event) {
        if (event == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("event_type", event.getEventType());
        cv.put("occur_time", event.getOccurTime());
        cv.put("package_name", event.getPackageName());
        cv.put("app_name", event.getAppName());
        cv.put("app_version_code", event.getAppVersionCode());
        cv.put("app_version_name", event.getAppVersionName());
        cv.put("device_id", event.getDeviceId());
        cv.put("port", event.getPort());
        cv.put("model_id", event.getModelId());
        cv.put("card_menu_id", event.getCardMenuId());
        cv.put("server_menu_id", event.getServerMenuId());
        cv.put("menu_name", event.getMenuName());
        cv.put("sdk_version_code", event.getSdkVersionCode());
        cv.put("sdk_version_name", event.getSdkVersionName());
        cv.put("integration_type", event.getIntegrationType());
        cv.put("iccid", event.getIccid());
        cv.put("imsi", event.getImsi());
        cv.put("android_version", event.getAndroidVersion());
        cv.put("phone_model", event.getPhoneModel());
        cv.put("imei", event.getImei());
        cv.put("manufacturer", event.getManufacturer());
        cv.put("phone_number", event.getPhoneNumber());
        cv.put("banner_rank", event.getBannerRank());
        cv.put("advert_id", event.getAdvertId());
        cv.put("advert_name", event.getAdvertName());
        cv.put("ext_1", event.getExt1());
        cv.put("ext_2", event.getExt2());
        cv.put("ext_3", event.getExt3());
        cv.put("ext_4", event.getExt4());
        
        return cv;
    }
    
    /**
     * Returns 0 both for an empty table and for any query failure.
     */
    protected synchronized int count() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = getReadableDatabase().query(
                    "da", new String[] { "*" }, null, null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        }
        return count;
    }
    
    /**
     * Reads the oldest `limit` rows ordered by occur_time. Returns {"result":[...],"lastTime":t},
     * or null when no row converts or the query fails.
     */
    protected synchronized String queryRecords(int limit) { // 查询埋点记录
        Cursor cursor = null;
        String returnString = null;
        long lastTime = 0;
        try {
            cursor = getReadableDatabase().query(
                    "da", new String[] { "*" }, null, null, null, null, "occur_time", "" + limit);
            JSONObject json = new JSONObject();
            if (cursor != null) {
                JSONArray array = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject obj = cursorToJson(cursor);
                    if (obj != null) {
                        array.put(obj);
                    }
                    // The rows are ascending, so the last row holds the greatest occur_time in the
                    // batch. Passing it to deleteBefore removes exactly what was read, plus any
                    // row sharing that time.
                    if (cursor.isLast()) {
                        lastTime = cursor.getLong(
                                cursor.getColumnIndex("occur_time"));
                    }
                }
                if (array.length() > 0) {
                    json.put("result", array);
                    json.put("lastTime", lastTime);
                    returnString = json.toString();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return returnString;
    }
    
    /**
     * The bound is inclusive. Errors are swallowed, so the caller cannot tell whether anything was
     * deleted.
     */
    protected synchronized void deleteBefore(long occurTime) { // 删除在occurTime时间及之前的所有埋点记录
        try {
            getWritableDatabase().delete(
                    "da",
                    "occur_time<=?",
                    new String[] { "" + occurTime });
        } catch (Exception ex) {
        }
    }
    
    public synchronized void insert(StatEvent event) { // 插入一条埋点记录
        try {
            ContentValues cv = toContentValues(event);
            getWritableDatabase().insert("da", null, cv);
        } catch (Exception e) {
        }
    }
    
    /**
     * Failures, including a null list, are swallowed. Because of this the caller cannot tell that
     * nothing was stored.
     */
    protected synchronized void insertAll(List<StatEvent> eventList) { // 插入多条埋点记录，插入过程是一次性的数据库事务，要么都插入成功，要么都不插
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (StatEvent event : eventList) {
                    ContentValues cv = toContentValues(event);
                    db.insert("da", null, cv);
                }
                // Without this mark, endTransaction rolls back every insert in the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fresh installs get every column directly. Upgrades must add the same columns in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS da (");
        sb.append("event_type text");                sb.append(",");
        sb.append("occur_time text");                sb.append(",");
        sb.append("package_name text");              sb.append(",");
        sb.append("app_name text");                  sb.append(",");
        sb.append("app_version_code text");          sb.append(",");
        sb.append("app_version_name text");          sb.append(",");
        sb.append("device_id text");                 sb.append(",");
        sb.append("model_id text");                  sb.append(",");
        sb.append("menu_name text");                 sb.append(",");
        sb.append("sdk_version_code text");          sb.append(",");
        sb.append("sdk_version_name text");          sb.append(",");
        sb.append("iccid text");                     sb.append(",");
        sb.append("imsi text");                      sb.append(",");
        sb.append("android_version text");           sb.append(",");
        sb.append("phone_model text");                sb.append(",");
        sb.append("imei text");                      sb.append(",");
        sb.append("manufacturer text");               sb.append(",");
        sb.append("phone_number text");               sb.append(",");
        sb.append("port text");                      sb.append(",");
        sb.append("card_menu_id text");              sb.append(",");
        sb.append("server_menu_id text");            sb.append(",");
        sb.append("integration_type text");          sb.append(",");
        sb.append("banner_rank text");               sb.append(",");
        sb.append("advert_id text");                 sb.append(",");
        sb.append("advert_name text");               sb.append(",");
        sb.append("ext_1 text");                     sb.append(",");
        sb.append("ext_2 text");                     sb.append(",");
        sb.append("ext_3 text");                     sb.append(",");
        sb.append("ext_4 text");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases deliberately fall through. A version 1 database gets the version 2 columns and
        // then the version 3 columns. A new version needs a new case appended above default,
        // without a break.
        switch(oldVersion) {
        case 1: // db.version == 1
            db.execSQL("alter table da add column iccid text");
            db.execSQL("alter table da add column imsi text");
            db.execSQL("alter table da add column android_version text");
            db.execSQL("alter table da add column phone_model text");
            db.execSQL("alter table da add column imei text");
            db.execSQL("alter table da add column manufacturer text");
            db.execSQL("alter table da add column phone_number text");
        case 2: // db.version == 2
            db.execSQL("alter table da add column port text");
            db.execSQL("alter table da add column card_menu_id text");
            db.execSQL("alter table da add column server_menu_id text");
            db.execSQL("alter table da add column integration_type text");
            db.execSQL("alter table da add column banner_rank text");
            db.execSQL("alter table da add column advert_id text");
            db.execSQL("alter table da add column advert_name text");
        default:
            break;
        }
    }

}
