/*
 * Refreshes the locally stored endpoint addresses from a remote directory service. The directory
 * address is read from default shared preferences, falling back to
 * ConfigConstants.DEFAULT_API_ADDRESS, and HttpUtil2 posts to it. The JSON reply's InterfaceUrl
 * entries are then written back into the same preferences, one key per numeric id. Because id 7
 * rewrites the directory address key itself, a later call may contact a different server than this
 * one did.
 */
package cn.cydatix.online.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiUrlUpdater {

    /**
     * Blocks the calling thread until HttpUtil2.post returns its bytes. Failures in the request,
     * JSON parsing or a malformed entry all land in the catch at the end, so the method always
     * returns normally. Any keys already written in the loop before the failure stay written.
     */
    public static void updateApiUrls(Context context) {
        try {
            // A stored address takes precedence. The fallback applies only when the key has never
            // been written, so an empty stored string would still be used as the request URL.
            String url = PreferenceManager.getDefaultSharedPreferences(context).getString("cn.cydatix.online.smsapi.url_api_address", null);
            if (null == url) {
                url = new String(ConfigConstants.DEFAULT_API_ADDRESS);
            }

            byte[] responseBytes = HttpUtil2.post(url, null, context);
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String response = new String(responseBytes);
            JSONObject responseJson = new JSONObject(response);
            // optString returns an empty string for a missing field and stringifies other types. A
            // numeric 200 therefore also matches, while a missing Returncode or any other code
            // leaves every preference unchanged.
            String returnCode = responseJson.optString("Returncode");
            if ("200".equals(returnCode)) {
                // optJSONArray gives null when InterfaceUrl is missing or not an array. That case
                // and an empty array both skip the loop.
                JSONArray ja = responseJson.optJSONArray("InterfaceUrl");
                if (null != ja && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // getJSONObject, getInt and getString throw on a missing or mistyped
                        // field, which abandons the remaining entries through the outer catch.
                        // getInt also accepts a numeric string, so {"id":"7"} is treated as id 7.
                        JSONObject iUrl = ja.getJSONObject(i);
                        int id = iUrl.getInt("id");
                        String iUrlStr = iUrl.getString("url");
                        // An empty url skips the entry, leaving whatever value was stored for that
                        // id.
                        if (null != iUrlStr && iUrlStr.length() > 0) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            // Each listed id maps to exactly one preference key. Ids without a
                            // case, such as 9, 16 to 19, 33 to 41, 47, 0 or anything above 50,
                            // write nothing and raise no error. Each write is its own apply(),
                            // visible in memory at once and persisted asynchronously, so a later
                            // entry with the same id overwrites an earlier one.
                            switch (id) {
                                case 1:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_send_sms", iUrlStr).apply();
                                    break;

                                case 2:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_sms_server", iUrlStr).apply();
                                    break;

                                case 3:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_sms_model", iUrlStr).apply();
                                    break;

                                case 4:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_server_searcher", iUrlStr).apply();
                                    break;

                                case 5:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_valid_port", iUrlStr).apply();
                                    break;

                                case 6:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_up_ana_file", iUrlStr).apply();
                                    break;

                                case 7:
                                    // This overwrites the directory address that was read at the
                                    // start of this method. The current request is unaffected, but
                                    // the next call posts to this new url.
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_api_address", iUrlStr).apply();
                                    break;

                                case 8:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_up_da_file", iUrlStr).apply();
                                    break;

                                case 10:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_receive_sms", iUrlStr).apply();
                                    break;

                                case 11:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_card_style", iUrlStr).apply();
                                    break;

                                case 12:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_spam", iUrlStr).apply();
                                    break;

                                case 13:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_up_report_file", iUrlStr).apply();
                                    break;

                                case 14:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_active_port", iUrlStr).apply();
                                    break;

                                case 15:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_special_card_style", iUrlStr).apply();
                                    break;

                                case 20:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_company_info", iUrlStr).apply();
                                    break;

                                case 21:
                                    sp.edit().putString("cn.cydatix.online.smsapi.dex_update", iUrlStr).apply();
                                    break;

                                case 22:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_nps_text_address", iUrlStr).apply();
                                    break;

                                case 23:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_check_sms_rule", iUrlStr).apply();
                                    break;

                                case 24:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_check_sms_human", iUrlStr).apply();
                                    break;

                                case 25:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_human_check_result", iUrlStr).apply();
                                    break;

                                case 26:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_download_rules", iUrlStr).apply();
                                    break;

                                case 27:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_check_sms_fuse", iUrlStr).apply();
                                    break;

                                case 28:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_call_version", iUrlStr).apply();
                                    break;

                                case 29:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_check_sms_real", iUrlStr).apply();
                                    break;

                                case 30:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_support_real", iUrlStr).apply();
                                    break;

                                case 31:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_report_rubbish_sms", iUrlStr).apply();
                                    break;

                                case 32:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_report_rubbish_sms_result_query", iUrlStr).apply();
                                    break;

                                case 42:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_param_joint_regular_version", iUrlStr).apply();
                                    break;

                                case 43:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_banner_list_address", iUrlStr).apply();
                                    break;

                                case 44:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_download_dialog", iUrlStr).apply();
                                    break;

                                case 45:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_download_model", iUrlStr).apply();
                                    break;

                                case 46:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_port_match_regular", iUrlStr).apply();
                                    break;

                                case 48:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_auto_recognize_regex", iUrlStr).apply();
                                    break;

                                case 49:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_allow_update_cache_net_state", iUrlStr).apply();
                                    break;

                                case 50:
                                    sp.edit().putString("cn.cydatix.online.smsapi.url_allow_upload_log_net_state", iUrlStr).apply();
                                    break;

                            }
                            // Logged once for every entry with a non-empty url, including entries
                            // whose id matched no case.
                            Log.d("RemoteApiUtil", "update api urls");
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
