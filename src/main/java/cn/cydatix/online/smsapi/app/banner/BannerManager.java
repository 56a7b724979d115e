/*
 * Fetches the banner list as JSON and turns it into a BannerResponse. getBannerResponse first
 * calls loadBannerJson. That method serves a cached internal file when the last request, whose
 * time is kept in the default SharedPreferences, was under five minutes ago; otherwise it posts to
 * the stored or default address, caches any valid JSON and records the request time. parseResponse
 * then reads the return code, the message and the server time, and for code "200" builds items
 * from "bannerlist", skipping those whose begin time is still ahead.
 */
package cn.cydatix.online.smsapi.app.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cn.cydatix.online.util.ExceptionUtil;
import cn.cydatix.online.util.FileUtils;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
  /**
   * Returns null when there is no network, when the text is empty or when parsing throws;
   * otherwise it returns a response whose list may be null.
   */
  public static BannerResponse getBannerResponse(Context context) {
    String json = loadBannerJson(context);
    return parseResponse(json);
  }

  private static BannerResponse parseResponse(String json) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    BannerResponse response = null;
    ArrayList<BannerItem> bannerList;
    try {
      JSONObject object = new JSONObject(json);
      String returnCode = object.optString("Returncode");
      String returnMessage = object.optString("Returnmessage");
      long nowTime = object.optLong("Nowtime");

      // Any other code gives a response with a null list that still carries the message and the
      // server time.
      if ("200".equals(returnCode)) {
        JSONArray array = object.optJSONArray("bannerlist");
        // A missing or empty array yields a null list rather than an empty one.
        if (array == null || array.length() == 0) {
          response = new BannerResponse(returnCode, returnMessage, null, nowTime);
        }
        if (array != null && array.length() > 0) {
          bannerList = new ArrayList<BannerItem>();
          for (int i = 0; i < array.length(); i++) {
            JSONObject sub = array.getJSONObject(i);
            int rank = sub.optInt("rank");
            String imageUrl = sub.optString("imageurl");
            String openUrl = sub.optString("openurl");
            String openType = sub.optString("opentype");
            String source = sub.optString("source");
            int advertId = sub.optInt("advertId");
            // A missing begTime reads as 0, which is always in the past, so such entries are
            // shown; the check uses the device clock, not nowTime.
            long beginTime = sub.optLong("begTime");

            // 时间未到则不展示
            if (beginTime > System.currentTimeMillis()) {
              continue;
            }
            BannerItem item = new BannerItem.Builder(rank, imageUrl, openUrl).setOpenType(openType).setSource(source)
                    .setAdvertId(advertId).setBeginTime(beginTime).build();
            bannerList.add(item);
          }
          // If every entry is skipped for its begin time, the list is empty but not null.
          response = new BannerResponse(returnCode, returnMessage, bannerList, nowTime);
        }
      } else {
        response = new BannerResponse(returnCode, returnMessage, null, nowTime);
      }
    } catch (Exception e) {
      // Any failure, such as an array element that is not an object, leaves response null and
      // discards the items already parsed.
      Log.e("BannerManager", ExceptionUtil.getStackTrace(e));
    }
    return response;
  }

  // 5分钟超时
  private static String loadBannerJson(Context context) {
    // Without a network, null is returned even when a fresh cache file exists.
    if (!NetworkUtil.isNetworkAvailable(context)) {
      return null;
    }
    String result = "";
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    long lastRequestTime = sharedPreferences.getLong("cn.cydatix.online.smsapi.banner_last_request_time", 0L);
    long now = System.currentTimeMillis();
    boolean isOutOfDate = true;
    // A stored time of 0 means no request was recorded, so a fetch always follows.
    if (lastRequestTime != 0L) {
      long delta = now - lastRequestTime;
      // Example: last request at 1,000,000 ms and now 1,200,000 gives a delta of 200,000, so the
      // cache is used; at 1,400,000 the delta is 400,000 and a fetch follows. A negative delta, as
      // after the clock is set back, also forces a fetch.
      isOutOfDate = delta > 300000L || delta < 0L;
    }
    boolean fileExists = FileUtils.internalFileExists(context, "banner_list_json");
    if (!isOutOfDate && fileExists) {
      byte[] localBytes = FileUtils.readInternalFile(context, "banner_list_json");
      return new String(localBytes);
    } else {
      // A stored address takes precedence over the built-in default.
      String bannerAddress = sharedPreferences.getString("cn.cydatix.online.smsapi.url_banner_list_address", null);
      if (null == bannerAddress) {
        bannerAddress = new String(ConfigConstants.defaultBannerUrl);
      }
      try {
        byte[] response = HttpUtil2.post(bannerAddress, null, context);
        result = new String(response);
        // Only text that parses as a JSON object overwrites the cache, so a bad reply leaves the
        // previous file in place.
        if (!TextUtils.isEmpty(result) && isJsonValid(result)) {
          FileUtils.writeInternalFile(context, "banner_list_json", result.getBytes());
        }
        // The time is stored even when the reply was rejected, so an older cache file is served
        // for the next five minutes; if the post throws, nothing is stored and the next call
        // retries.
        sharedPreferences.edit().putLong("cn.cydatix.online.smsapi.banner_last_request_time", System.currentTimeMillis()).commit();
      } catch (Exception e) {
        Log.e("BannerManager", ExceptionUtil.getStackTrace(e));
      }
    }
    return result;
  }

  /**
   * True only for non-empty text that parses as a JSON object; a top-level JSON array gives false.
   */
  private static boolean isJsonValid(String test) {
    if (!TextUtils.isEmpty(test)) {
      try {
        new JSONObject(test);
      } catch (JSONException exception) {
        return false;
      }
      return true;
    }
    return false;
  }
}
