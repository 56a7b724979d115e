package cn.melvera.xin.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.cydatix.online.smsapi.entity.UpdateApp;
import cn.cydatix.online.util.HttpUtil2;
import cn.melvera.xin.util.ConfigConstants;

import org.json.JSONObject;

/**
 * Asks the update server (ConfigConstants.UPDATE_CHECK_URL, a form POST with the common params,
 * which carry the app's version code) whether a newer version exists, on a worker thread, and
 * calls back on the main thread. The answer is kept for hasNewVersion.
 */
public class UpdateCheckTask {
    private static final String PREF_HAS_NEW = "cn.melvera.xin_pref_update_has_new";
    private final Context context;

    public interface UpdateCallback {
        void onUpdateChecked(boolean hasNewVersion, UpdateApp updateApp);
    }

    public UpdateCheckTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasNewVersion() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_HAS_NEW, false);
    }

    public void checkUpdate(final UpdateCallback callback) {
        new Thread("UpdateCheckTask") {
            @Override
            public void run() {
                UpdateApp app = null;
                boolean failed = false;
                try {
                    byte[] reply = HttpUtil2.post(new String(ConfigConstants.UPDATE_CHECK_URL), null, context);
                    JSONObject data = new JSONObject(new String(reply, "UTF-8")).optJSONObject("data");
                    if (data != null) {
                        app = new UpdateApp();
                        app.setUpdate(data.optBoolean("available"));
                        app.setVersion(data.optString("version"));
                        app.setTitle(data.optString("title"));
                        app.setUpdateLog(data.optString("updateLog"));
                        app.setUrl(data.optString("url"));
                        app.setSize(data.optString("size"));
                        app.setMd5(data.optString("md5"));
                        app.setVerifyMD5(data.optString("md5").length() > 0);
                        app.setConstraint(data.optBoolean("forceUpdate"));
                        app.setIgnoreVersion(data.optBoolean("ignorable"));
                        app.setPath(context.getCacheDir().getAbsolutePath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                }
                final UpdateApp result = app;
                final boolean hasNew = app != null && app.hasUpdate() && app.isValid();
                if (!failed) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putBoolean(PREF_HAS_NEW, hasNew).apply();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateChecked(hasNew, result);
                    }
                });
            }
        }.start();
    }
}
