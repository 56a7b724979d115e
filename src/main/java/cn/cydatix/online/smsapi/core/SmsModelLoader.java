/*
 * Fetches SMS template models for a sender port from a remote service, caches them through
 * ModelCache, and turns the JSON reply into Model objects with their Menu buttons. getModels
 * answers from the cache first and posts only when the cache has nothing. preloadModels posts for
 * a list of ports and fills the cache without reading it. The loader is also a HandlerThread: once
 * its looper runs, workHandler takes requests with what 2, runs getModels on this thread and posts
 * the result back through a Handler the caller supplies.
 */
package cn.cydatix.online.smsapi.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.cydatix.online.smsapi.entity.Model;
import cn.cydatix.online.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;
import cn.cydatix.online.util.Province;
import cn.cydatix.online.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsModelLoader extends HandlerThread {

    /**
     * The URL saved under this preference key takes precedence; ConfigConstants supplies the
     * fallback only when no value is stored.
     */
    private static String getModelUrl(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String url = sp.getString("cn.cydatix.online.smsapi.url_sms_model",null);
        if (url == null) {
            url = new String(ConfigConstants.DEFAULT_SMS_MODEL_URL);
        }
        return url;
    }

    public static interface ModelCallback
    {
        public void onModelsLoaded(List<Model> models);
    }

    /**
     * Returns null for an invalid port, a non-200 reply, or any exception such as a network or
     * JSON failure; a cached list is returned without any request.
     */
    public static List<Model> getModels(Context context, String port, String tmpType)
    {
        try {
            // Dashes and spaces are stripped before validation and before use as the cache key, so
            // "106-58 8" and "106588" share one entry.
            port = port.replace("-", "").replace(" ","");
            if (StringUtil.isInvalidPort(port)) {
                return null;
            }

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("Sourport", port);
            requestParams.put("TmpType", tmpType);
            requestParams.put("StyleSheet", "none");
            requestParams.put("Opttype", "all");

            ModelCache modelCache = ModelCache.getInstance(context);
            List<Model> models = null;
            // The cache lookup is keyed by the normalized port and tmpType; only null counts as a
            // miss.
            models = modelCache.queryModels(port, tmpType);
            if (models == null)
            {
                byte[] byteContent = HttpUtil2.post(getModelUrl(context),requestParams,context);
                String sJson = new String(byteContent);
                JSONObject result = new JSONObject(sJson);
                String code = result.getString("Returncode");
                // Only a Returncode of "200" is parsed and stored; any other code leaves models
                // null.
                if ("200".equals(code)) {
                    models = parseModels(port, result);
                    modelCache.saveModels(models, tmpType);
                }
            }
            return models;
        } catch(Exception e) {
        }

        return null;
    }

    /**
     * Reads the header fields shared by every model, then builds one Model per item of each
     * Sms_content entry's Sms_content_list. Returns null when the header fails, for example when
     * the Sms_content array is missing. It also returns null when no items are found, because the
     * list is created only for the first model.
     */
    private static List<Model> parseModels(String port, JSONObject result) {
        List<Model> models = null;
        String logo;
        String smallLogo;
        String backColor;
        String updateTime;
        String logoCO = null;
        String logoCP = null;
        String logoSO = null;
        String logoSP = null;
        JSONArray sms_contents;
        try {
            logo = result.optString("Logo");
            smallLogo = result.optString("smallogo");
            backColor = result.optString("BackGround");
            updateTime = result.optString("Nowtime");

            // Logos is optional; without it the four logo fields stay null on every model.
            JSONObject logos = result.optJSONObject("Logos");
            if (logos!=null) {
                logoCO = logos.optString("logo_co");
                logoCP = logos.optString("logo_cp");
                logoSO = logos.optString("logo_so");
                logoSP = logos.optString("logo_sp");
            }

            sms_contents = result.getJSONArray("Sms_content");
        } catch(Exception e) {
            return null;
        }

        // a broken entry ends the parsing; the models read so far are kept
        for (int i=0,j=sms_contents.length(); i<j; i++) {
            try {
                JSONObject sms_content = sms_contents.getJSONObject(i);
                String province = sms_content.optString("Province");
                boolean hideDownload = sms_content.optBoolean("HideDownload");
                String defaultSubject = sms_content.optString("default_logo_SUBJECT");
                // An entry without a province falls back to Province.QUANGUO's area code.
                if (TextUtils.isEmpty(province)) {
                    province = Province.QUANGUO.getAreaCode();
                }

                JSONArray sms_content_list = sms_content.optJSONArray("Sms_content_list");
                if (sms_content_list!=null) {
                    for (int k=0, l=sms_content_list.length(); k<l; k++) {
                        JSONObject sms_content_list_item = sms_content_list.getJSONObject(k);

                        // Header values and the entry's province, subject and download flag are
                        // copied onto each item's Model, so models from one entry differ only in
                        // their item fields.
                        Model model = new Model();
                        model.setLogo(logo);
                        model.setSmallLogo(smallLogo);
                        model.setLogoCo(logoCO);
                        model.setLogoCp(logoCP);
                        model.setLogoSo(logoSO);
                        model.setLogoSp(logoSP);
                        model.setPrimaryColor(backColor);
                        model.setProvinceCode(province);
                        model.setUpdateTime(updateTime);
                        model.setPort(port);
                        model.setDefaultSubject(defaultSubject);
                        model.setHideDownload(hideDownload);

                        String id = sms_content_list_item.optString("RSP_ID");
                        model.setModelID(id);
                        String modelContent = sms_content_list_item.optString("Smscontent");
                        model.setModelContent(modelContent);
                        int sceneId = sms_content_list_item.optInt("sceneId");
                        model.setSceneId(sceneId);
                        int parentSceneId = sms_content_list_item.optInt("parentSceneId");
                        model.setParentSceneId(parentSceneId);

                        JSONArray appStyleSheets = sms_content_list_item.optJSONArray("App_Style_Sheet");
                        if (appStyleSheets!=null) {
                            // Only the first style sheet is read; further entries are ignored, and
                            // an empty array leaves the style fields unset.
                            if (appStyleSheets.length()>0) {
                                JSONObject appStyleSheet = appStyleSheets.getJSONObject(0);
                                String styleID = appStyleSheet.optString("styleid");
                                model.setStyleID(styleID);
                                String pictureUrl = appStyleSheet.optString("picture_URL");
                                model.setPictureUrl(pictureUrl);
                                String subject = appStyleSheet.optString("logo_SUBJECT");
                                model.setSubject(subject);
                                boolean needShare = appStyleSheet.optBoolean("needshare", false);
                                model.setNeedShare(needShare);
                            }
                        }

                        JSONArray buttons = sms_content_list_item.optJSONArray("App_tag");
                        // parseMenus returns null when App_tag is missing or empty, so the button
                        // list may be null.
                        List<Menu> menuList = parseMenus(buttons);
                        model.setButtonList(menuList);

                        if (models==null) {
                            models = new ArrayList<Model>();
                        }
                        models.add(model);
                    }
                }
            } catch(Exception e) {
                break;
            }
        }

        return models;
    }

    /**
     * Builds Menu objects from App_tag entries in order. Null or empty input gives null; an
     * exception stops the loop and returns the menus built so far, or null if none were built.
     */
    private static List<Menu> parseMenus(JSONArray app_tags) {
        List<Menu> menus = null;
        if (app_tags!=null && app_tags.length()!=0) {
            try {
                for (int i = 0, j = app_tags.length();i < j;i++) {
                    JSONObject menuJsonObject = app_tags.getJSONObject(i);
                    long menuID = menuJsonObject.optLong("TagID");
                    String menuName = menuJsonObject.optString("Tagname");
                    String menuType = menuJsonObject.optString("Tagtypes");
                    String menuContent = menuJsonObject.optString("Optionurl");
                    Menu menu = new Menu(menuID, menuName, menuType, menuContent);
                    if (menus == null) {
                        menus = new ArrayList<Menu>();
                    }
                    menus.add(menu);
                }
            } catch(Exception e) {
            }
        }
        return menus;
    }

    /**
     * Posts once per port and saves each 200 reply in the cache, never reading it first. Returns
     * false for a null or empty list, or when any request or parse throws; that skips the
     * remaining ports but keeps those already saved. Non-200 replies are skipped and still allow
     * true.
     */
    protected static boolean preloadModels(Context context, List<String> ports, String tmpType)
    {
        if (ports == null || ports.size()==0) {
            return false;
        }

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("TmpType", tmpType);
        requestParams.put("StyleSheet", "none");
        requestParams.put("Opttype", "all");

        ModelCache modelCache = ModelCache.getInstance(context);

        try {
            for (String port : ports) {
                // One parameter map is shared by all requests and only Sourport changes per port;
                // ports are not normalized here as they are in getModels.
                requestParams.put("Sourport", port);
                byte[] byteContent = HttpUtil2.post(getModelUrl(context),requestParams,context);
                String sJson = new String(byteContent);
                JSONObject result = new JSONObject(sJson);
                String code = result.getString("Returncode");
                if ("200".equals(code)) {
                    List<Model> models = parseModels(port, result);
                    modelCache.saveModels(models, tmpType);
                }
            }
            return true;
        } catch (Exception e){ }
        return false;
    }

    /**
     * Null until onLooperPrepared runs on this thread, so callers must wait for the looper before
     * sending.
     */
    protected Handler workHandler;
    private Context appContext;

    protected SmsModelLoader(Context context){
        super("SmsModelLoader");
        // Keeps the application context, which outlives any Activity passed in and is what
        // getModels later receives.
        appContext = context.getApplicationContext();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // Because it is created inside onLooperPrepared, the no-argument Handler binds to this
        // thread's looper, so getModels runs on the loader thread.
        workHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what==2) {
                    // A what-2 message carries Object[]{port, tmpType, callback Handler,
                    // ModelCallback}; other what values are ignored.
                    Object params[] = (Object[]) msg.obj;
                    String port = (String)params[0];
                    String tmpType = params[1] == null?null:(String)params[1];
                    Handler callbackHandler = (Handler)params[2];
                    final ModelCallback mc = (ModelCallback)params[3];

                    final List<Model> models = getModels(appContext, port, tmpType);
                    Runnable callbackRunable = new Runnable(){
                        @Override
                        public void run() {
                            mc.onModelsLoaded(models);
                        }
                    };
                    // The callback runs on the callback Handler's thread and receives null
                    // whenever getModels failed.
                    callbackHandler.post(callbackRunable);
                }
            }
        };
    }
}
