/*
 * Keeps the local rule table in step with a remote keyword service. updateRules asks for either a
 * full or an incremental download, applies each returned record as a delete or an upsert in one
 * transaction, then records the newest operation time and a flag in default SharedPreferences.
 * That time and flag decide whether the next call clears the table and asks for everything again.
 * loadRules reads the whole table back through RuleDbHelper.
 */
package cn.com.drateria.autoidfy.txtidfy.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.com.drateria.base.utils.HttpHelper;
import cn.com.drateria.base.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleSync {

    private static long getLastUpdateTime(Context context) {
        SharedPreferences shx = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no batch has been applied yet, and updateRules then does a full download.
        long lastUpdate = shx.getLong("rule_update_last_time", -1);

        return lastUpdate;
    }

    public static List<RuleRecord> loadRules(Context context) {
        RuleDbHelper dbHelper = RuleDbHelper.getInstance(context);
        return dbHelper.queryRules();
    }

    private static void saveLastUpdateTime(Context context, long time) {
        SharedPreferences shx = PreferenceManager.getDefaultSharedPreferences(context);
        shx.edit().putLong("rule_update_last_time", time).apply();
    }

    /**
     * Applies records in server order, so a delete and a later save for the same id leave the
     * saved row.
     */
    private static void applyRuleData(Context context, JSONArray ruleData) {
        // The helper's lock is held for the whole batch, so queryRules cannot take it and then
        // wait for the connection that this transaction holds.
        synchronized (RuleDbHelper.getInstance(context)) {
            RuleDbHelper.getInstance(context).getWritableDatabase().beginTransaction();
            // Tracks the largest operation_TIME in the batch, not the last one. For example, times
            // 100, 300, 200 store 300.
            long lastUpdateTime = -1;
            try {
                for (int i = 0; i < ruleData.length(); i++) {
                    JSONObject record = ruleData.optJSONObject(i);
                    int op = record.optInt("operation_STATUS");
                    String ruleId = record.optString("keyword_ID");
                    long operateTime = record.optLong("operation_TIME");
                    if (operateTime > lastUpdateTime) {
                        lastUpdateTime = operateTime;
                    }
                    // Operation status 3 deletes the rule by id. Any other status replaces the
                    // rule with the record's fields.
                    if (op == 3) {
                        RuleDbHelper.getInstance(context).deleteRule(ruleId);
                    } else {
                        String rule = record.optString("keyword");
                        int grade = record.optInt("grade");
                        String prov = record.optString("prov_CODE");
                        int pointOneId = record.optInt("PointOneId");
                        int pointTwoId = record.optInt("PointTwoId");
                        int riskOneId = record.optInt("RiskOneId");
                        int riskTwoId = record.optInt("RiskTwoId");
                        int riskThreeId = record.optInt("RiskThreeId");
                        RuleDbHelper.getInstance(context).saveRule(ruleId, operateTime, prov, rule, grade, pointOneId, pointTwoId, riskOneId, riskTwoId, riskThreeId);
                    }
                }

                // 数据库操作完成
                RuleDbHelper.getInstance(context).getWritableDatabase().setTransactionSuccessful();
            } finally {
                RuleDbHelper.getInstance(context).getWritableDatabase().endTransaction();
            }
            // A record that throws inside the loop rolls the transaction back and leaves this
            // block by exception, so the time is saved only after the whole batch committed. It
            // stays -1 only when every record lacks a time above -1.
            if (lastUpdateTime != -1) {
                saveLastUpdateTime(context, lastUpdateTime);
            }
        }
    }

    /**
     * Failures of any kind are swallowed, and the table keeps whatever state it has at that point.
     */
    public static void updateRules(Context context) {
        long lastUpdateTime = getLastUpdateTime(context);
        Map<String, String> params = HttpHelper.newDefaultParamsMap(context);
        String lastDate = "-1";
        // With no saved time, or without the flag from an earlier successful batch, the table is
        // cleared and LastDate stays "-1" to ask for the full set. The clear happens before the
        // request, so a failed full download leaves the table empty until a later sync succeeds.
        if (-1 == lastUpdateTime || !isRuleEncrypted(context)) {
            // 清空数据
            RuleDbHelper.getInstance(context).clearRules();
        } else {
            Date lastDateTime = new Date(lastUpdateTime);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The stored epoch time is sent as wall-clock text in the GMT+08:00 zone, not the
            // device zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            lastDate = format.format(lastDateTime);
        }
        params.put("LastDate", lastDate);
        try {
            String result = new String(HttpUtil.get("https://203.0.113.10:21111/safeapp/api/authenKwdDownload", params, context));
            JSONObject resultJoject = new JSONObject(result);
            int returncode = resultJoject.optInt("Returncode", -1);
            // A non-200 Returncode, or a missing one read as -1, changes nothing and sets no flag.
            if (returncode != 200) {
            } else {
                JSONArray ruleData = resultJoject.optJSONArray("RuleData");
                // An empty or missing RuleData array returns before the flag is set.
                if (null == ruleData || ruleData.length() <= 0) {
                    return;
                }
                applyRuleData(context, ruleData);
                // Set only after a non-empty batch has been applied without error.
                markRuleEncrypted(context);
            }
        } catch (Exception e1) {
            // ignore sync failures
        }
    }

    private static void markRuleEncrypted(Context context) {
        SharedPreferences shx = PreferenceManager.getDefaultSharedPreferences(context);
        shx.edit().putBoolean("rule_encryption", true).apply();
    }

    private static boolean isRuleEncrypted(Context context) {
        SharedPreferences shx = PreferenceManager.getDefaultSharedPreferences(context);
        return shx.getBoolean("rule_encryption", false);
    }
}
