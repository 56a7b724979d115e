/*
 * Supplies the regex that decides which addresses count as ports, plus an allow-popup flag,
 * fetched from a server endpoint and cached in default SharedPreferences. getRegularAndPopup
 * serves the cached pair while the last request is under an hour old. Otherwise it calls
 * fetchPortRegular synchronously and falls back to stored values when that returns null.
 * fetchPortRegular records the request time on every "200" reply but overwrites the stored regex
 * and flag only when the reply's updatetime is newer. matchesRegular tests an address against a
 * returned pattern, and refresh just runs the fetch.
 */
package cn.cydatix.online.smsapi.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.cydatix.online.smsapi.CacheListenerRegistry;
import cn.cydatix.online.smsapi.DatabaseProvider;
import cn.cydatix.online.smsapi.core.Priority;
import cn.cydatix.online.smsapi.entity.PortRegularData;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号码识别「正则配置」管理单例：从服务端拉取 portregular / allowpopup，缓存到
 * SharedPreferences，并提供 {@link #matchesRegular} 正则匹配。
 *
 * <p>缓存策略：lastUpdateTime > 0 且距上次请求不超过 1 小时 → 直接用缓存；否则阻塞调
 * {@link #fetchPortRegular} 拉服务端。仅当 Returncode=200 时更新缓存，请求失败时回退到缓存值。
 */
public class PortRegularManager implements DatabaseProvider {

    private static volatile PortRegularManager INSTANCE;

    private WeakReference<Context> appContext;

    private PortRegularManager(Context context) {
        // Only the application context is held, weakly, and the instance registers itself with
        // CacheListenerRegistry once, on creation.
        this.appContext = new WeakReference<Context>(context.getApplicationContext());
        CacheListenerRegistry.register(this);
    }

    public static PortRegularManager getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (PortRegularManager.class) {
                if (null == INSTANCE) {
                    // Creation is double-checked on the volatile field; the first caller's context
                    // is the one kept.
                    INSTANCE = new PortRegularManager(context);
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 判断字符串能否解析为 JSON 对象
     */
    private static boolean isJson(String str) {
        // Null or empty input gives false without parsing; any other string gives false when
        // JSONObject rejects it.
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            try {
                new JSONObject(str);
                result = true;
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    private PortRegularData fetchPortRegular() {
        // Without network the fetch is skipped, and null makes getRegularAndPopup use the stored
        // values.
        if (!NetworkUtil.isNetworkAvailable(appContext.get())) {
            return null;
        }
        PortRegularData portRegularData = null;

        String urlInPrefs = PreferenceManager.getDefaultSharedPreferences(appContext.get()).getString("cn.cydatix.online.smsapi.url_port_match_regular", null);
        // A URL saved in preferences overrides the built-in default.
        String portRegularUrl = urlInPrefs == null ? new String(ConfigConstants.DEFAULT_PORT_REGULAR_URL) : urlInPrefs;

        try {
            byte[] response = HttpUtil2.post(portRegularUrl, null, appContext.get());
            // The response bytes are decoded with the platform default charset.
            String portregularJson = new String(response);
            if (!TextUtils.isEmpty(portregularJson)) {

                if (!isJson(portregularJson)) {
                    return null;
                }

                try {
                    JSONObject jsonObject = new JSONObject(portregularJson);
                    String returnCode = jsonObject.optString("Returncode");
                    String returnMessage = jsonObject.optString("Returnmessage");
                    boolean allowPopup = jsonObject.optBoolean("allowpopup");
                    String portregular = jsonObject.optString("portregular");
                    long updatetime = jsonObject.optLong("updatetime");
                    // A non-200 reply changes nothing in preferences, and the method returns null.
                    if ("200".equals(returnCode)) {

                        // update prefs
                        SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(appContext.get());
                        long lastUpdateTime = sharedPreferences.getLong("cn.cydatix.online.smsapi.port_regular_last_update_time_pref", 0L);

                        // The request time is stored on every 200 reply, which restarts the
                        // one-hour window even when the data is unchanged.
                        sharedPreferences.edit().putLong("cn.cydatix.online.smsapi.port_match_regular_request_time", System.currentTimeMillis()).apply();

                        // With a stored time of 100, a reply with updatetime 100 overwrites
                        // nothing, while 101 replaces all three values. With nothing stored (0),
                        // the reply is always written.
                        if (lastUpdateTime <= 0 || updatetime > lastUpdateTime) {
                            sharedPreferences.edit().putLong("cn.cydatix.online.smsapi.port_regular_last_update_time_pref", updatetime).apply();
                            sharedPreferences.edit().putBoolean("cn.cydatix.online.smsapi.whether_allow_port_popup_pref", allowPopup).apply();
                            sharedPreferences.edit().putString("cn.cydatix.online.smsapi.port_match_regular_pref", portregular).apply();
                        }

                        // The returned object is built from the reply, not from the preferences,
                        // so callers get the server's values even when they were not newer.
                        portRegularData = new PortRegularData(returnCode, returnMessage, allowPopup, portregular, updatetime);
                    }
                } catch (Exception e) {
                    Log.e(PortRegularManager.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
                }
            }
        } catch (Exception e) {
            Log.e(PortRegularManager.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
        }

        return portRegularData;
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }

    public boolean matchesRegular(String address, String regularStr) {
        // An empty address or pattern gives false without compiling.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(regularStr)) {
            return false;
        }
        boolean matches = false;

        // The pattern is compiled on every call and must match the whole address: "1\d+" matches
        // "12345" but not "a12345". An invalid pattern is logged and gives false.
        try {
            // 编译正则表达式
            Pattern numPattern = Pattern.compile(regularStr);

            // 创建Matcher对象
            Matcher numMatcher = numPattern.matcher(address);

            // 尝试将整个字符串匹配给定的模式
            matches = numMatcher.matches();

        } catch (Exception e) {
            Log.e(PortRegularManager.class.getSimpleName(), ExceptionUtil.getStackTrace(e));
        }

        return matches;
    }

    /**
     * 获取号码匹配正则及是否允许弹窗，并且缓存
     *
     * @param context 上下文
     * @return 是否允许弹窗与号码匹配正则
     */
    public Pair<Boolean, String> getRegularAndPopup(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        long lastUpdateTime = sharedPreferences.getLong("cn.cydatix.online.smsapi.port_regular_last_update_time_pref", 0L);
        long prevReqTime = sharedPreferences.getLong("cn.cydatix.online.smsapi.port_match_regular_request_time", 0L);
        long now = System.currentTimeMillis();

        // 请求缓存是否过期（超过1小时或时间倒退）
        boolean isCacheInvalid = (prevReqTime == 0
                || now - prevReqTime > 3600000L) ? true : false;
        // The cache counts as invalid when prevReqTime is 0, more than 3600000 ms (one hour) old,
        // or later than now after a clock change. A request 30 minutes ago keeps it valid; one 61
        // minutes ago does not.
        if (now - prevReqTime < 0) {
            isCacheInvalid = true;
        }

        boolean allowPopup = false; //是否允许弹窗通知
        String regular = null;

        //【上次 请求号码匹配配置成功】&&【请求缓存没过期】
        if (lastUpdateTime > 0 && !isCacheInvalid) {
            //读取SharedPreferences
            regular = sharedPreferences.getString("cn.cydatix.online.smsapi.port_match_regular_pref", null);
            // Cached values are returned here only when the regex is non-empty and the popup key
            // exists; otherwise control falls through.
            if (!TextUtils.isEmpty(regular) && sharedPreferences.contains("cn.cydatix.online.smsapi.whether_allow_port_popup_pref")) {
                allowPopup = sharedPreferences.getBoolean("cn.cydatix.online.smsapi.whether_allow_port_popup_pref", false);
                return Pair.create(allowPopup, regular);
            }
        }

        //【从未请求成功】||【缓存正则为空】||【请求缓存已过期】
        if (lastUpdateTime <= 0l || TextUtils.isEmpty(regular) || isCacheInvalid) {
            //请求获取
            PortRegularData portRegularData = fetchPortRegular();
            // A fresh fetch happens when nothing was ever stored, the cached regex is empty, or
            // the window has expired.
            if (portRegularData != null) {
                regular = portRegularData.getRegularMsg();
                allowPopup = portRegularData.isAllowPopup();
            } else {
                // 请求失败，无论isCacheInvalid的真实值为何，都使用缓存
                regular = sharedPreferences.getString("cn.cydatix.online.smsapi.port_match_regular_pref", null);
                // On a failed fetch, stored values are used even when stale; with nothing stored
                // the result is (false, null).
                allowPopup = sharedPreferences.getBoolean("cn.cydatix.online.smsapi.whether_allow_port_popup_pref", false);
            }
        }

        // When lastUpdateTime > 0, the cache is fresh and the regex is non-empty but the popup key
        // is missing, neither block runs. The result is then (false, regex), with no request made.
        return Pair.create(allowPopup, regular);
    }

    @Override
    public void refresh(Context context) {
        // The fetched data is discarded; only the preferences it updates carry the result.
        fetchPortRegular();
    }

}
