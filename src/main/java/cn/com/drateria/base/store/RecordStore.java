package cn.com.drateria.base.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hit records (keyword and URL) kept in preferences as a JSON list until ReportManager uploads
 * them. A message already recorded for the same kind is not recorded again.
 */
public class RecordStore {

    private static RecordStore instance;

    public static synchronized RecordStore getInstance() {
        if (instance == null) {
            instance = new RecordStore();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn_com_drateria_records", Context.MODE_PRIVATE);
    }

    public synchronized void saveRecord(Context context, int type, int kind, String detail, String port, long time, String digest) {
        JSONArray records = getRecords(context);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (kind == record.optInt("kind") && digest.equals(record.optString("digest"))) {
                return;
            }
        }
        try {
            records.put(new JSONObject().put("type", type).put("kind", kind).put("detail", detail).put("port", port)
                    .put("time", time).put("digest", digest));
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString("records", records.toString()).apply();
    }

    public synchronized JSONArray getRecords(Context context) {
        try {
            return new JSONArray(prefs(context).getString("records", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Removes the first count records (those uploaded); later ones stay.
     */
    public synchronized void clear(Context context, int count) {
        JSONArray records = getRecords(context);
        JSONArray rest = new JSONArray();
        for (int i = count; i < records.length(); i++) {
            rest.put(records.opt(i));
        }
        prefs(context).edit().putString("records", rest.toString()).apply();
    }
}
