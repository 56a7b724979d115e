/*
 * Uploads locally stored analytics records to a server in encrypted batches and keeps an hourly
 * alarm that starts this service. When woken, onHandleIntent checks a six-hour throttle kept in
 * default shared preferences (skipped when the intent carries LaunchUpload), then network
 * availability, then a server flag that can limit uploads to Wi-Fi. It reads records oldest first
 * from DaDatabase in batches of 300, turns them into a JSON array, AES-encrypts and posts them,
 * and deletes each batch the server accepts. The upload time is saved after the loop whatever the
 * batch results were.
 */
package cn.melvera.xin.log

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import cn.cydatix.online.util.HttpUtil2
import cn.cydatix.online.util.NetworkUtil
import cn.melvera.xin.util.NotificationHelper
import cn.melvera.xin.util.ResByteArray
import cn.melvera.xin.util.SecretManagerUtil
import cn.melvera.xin.util.StackTraceUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * @desc: 数据分析后台上传服务
 */
class DaService : IntentService("DaService") {

    companion object {
        /**
         * 设置闹钟
         */
        fun setServiceAlarm(context: Context, isOn: Boolean) {
            val i = Intent(context, DaService::class.java)
            // Android 8 及以上使用前台服务启动
            val pi = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Both branches use request code 0 and an equal intent, so isServiceAlarmOn can
                // find this same PendingIntent.
                PendingIntent.getService(context, 0, i, 0)
            } else {
                PendingIntent.getForegroundService(context, 0, i, 0)
            }
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (isOn) {
                // The first run is one hour from now, then every hour after, and RTC_WAKEUP wakes
                // the device for it.
                am.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    AlarmManager.INTERVAL_HOUR,
                    pi
                )
            } else {
                am.cancel(pi)
                // Cancelling the PendingIntent as well as the alarm means later FLAG_NO_CREATE
                // lookups return null.
                pi.cancel()
            }
        }

        /**
         * 判断服务闹钟是否已开启
         */
        fun isServiceAlarmOn(context: Context): Boolean {
            val i = Intent(context, DaService::class.java)
            val pi = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                PendingIntent.getService(context, 0, i, PendingIntent.FLAG_NO_CREATE)
            } else {
                PendingIntent.getForegroundService(context, 0, i, PendingIntent.FLAG_NO_CREATE)
            }
            // With FLAG_NO_CREATE no new PendingIntent is made, so a non-null result means
            // setServiceAlarm(true) ran and no cancel has happened since.
            return pi != null
        }
    }

    private fun jaFromDataList(dataList: List<DataAnalysis>): JSONArray {
        val ja = JSONArray()
        for (da in dataList) {
            ja.put(da.toJson())
        }
        return ja
    }

    private fun isNeedUpload(): Boolean {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        val lastUploadTime = pref.getLong("cn.melvera.xin.log.pref_last_upload_time", -1)
        // -1 means no upload has been saved yet. With a last upload at 10:00, an hourly run at
        // 15:00 returns false and one at 16:00 returns true.
        return -1L == lastUploadTime || System.currentTimeMillis() - lastUploadTime >= 6 * AlarmManager.INTERVAL_HOUR
    }

    /**
     * Returns true only when the server answers with returnCode 200. Any exception from
     * encryption, the network or JSON parsing is logged and gives false, so the caller keeps those
     * records.
     */
    private fun updateData(content: String): Boolean {
        if (TextUtils.isEmpty(content)) {
            return false
        }
        var result = false
        try {
            val params = HashMap<String, String>()
            val encryptedContent = SecretManagerUtil.encryptByAES(content)
            params["daRecord"] = encryptedContent
            params["isEncrypt"] = "1"
            val resultStr =
                String(HttpUtil2.post(String(ResByteArray.BYTE_URL_UP_DA_FILE), params, this))
            val jsonResult = JSONObject(resultStr)
            if (200 == jsonResult.getInt("returnCode")) {
                Log.d("DaService", "up das")
                result = true
            }
        } catch (e: Exception) {
            Log.e("DaService", StackTraceUtil.getStackTraceString(e))
        }
        return result
    }

    private fun allowUploadViaCellular(): Boolean {
        // Cellular upload stays allowed unless the server answers returnCode 200 with data 0. A
        // failed request or bad reply also leaves it allowed.
        var result = true
        try {
            val resultStr =
                String(HttpUtil2.post(String(ResByteArray.BYTE_URL_CHECK_UPLOAD_NETWORK), null, this))
            val jsonResult = JSONObject(resultStr)
            if (200 == jsonResult.getInt("returnCode")) {
                when (jsonResult.getInt("data")) {
                    0 -> {
                        result = false
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("DaService", StackTraceUtil.getStackTraceString(e))
        }
        return result
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and above the alarm starts this service with getForegroundService, so
            // it must promote itself to the foreground here.
            startForeground(
                -100001,
                NotificationHelper.createDefaultNotification(this)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val launchUpload = intent!!.getBooleanExtra("LaunchUpload", false)
        if (!isNeedUpload() && !launchUpload) {
            return
        }

        val allowUpload = NetworkUtil.isNetworkAvailable(this)
        if (!allowUpload) {
            return
        }
        val noCellularLimit = allowUploadViaCellular()
        // If the server forbids cellular upload, continue only on Wi-Fi.
        if (!noCellularLimit && !NetworkUtil.isWifiConnected(this)) {
            return
        }
        val daDb = DaDatabase.getInstance(this)!!
        val totalRecords = daDb.daDao.count()
        if (totalRecords > 0) {
            val limit = 300
            // 每次上传最早的 limit 条记录，上传成功后删除已上传的记录
            for (times in 0 until totalRecords step limit) {
                try {
                    val topRecords = daDb.daDao.queryOldest(limit)
                    if (updateData(jaFromDataList(topRecords).toString())) {
                        val lastOccurTime = topRecords.last().occurTime!!
                        // The uploaded batch is removed by the occurTime of its last record rather
                        // than one by one.
                        daDb.daDao.deleteBefore(lastOccurTime)
                    }
                } catch (e: Exception) {
                    Log.e("DaService", StackTraceUtil.getStackTraceString(e))
                }
            }
        }

        // Saved even when there were no records or batches failed, so the next unforced attempt
        // waits another six hours.
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        pref.edit().putLong("cn.melvera.xin.log.pref_last_upload_time", System.currentTimeMillis())
            .apply()

    }

}
