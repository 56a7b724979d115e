/*
 * Obtains the scene list, preferring the local SceneCache and falling back to a POST to the
 * configured scenes URL. A server reply is JSON with a returnCode and a data array. Only
 * returnCode 200 is parsed: each entry becomes a Scene with its menus, and the list is sorted by
 * rank before it is cached.
 */
package cn.melvera.xin.model;

import android.content.Context;
import android.os.HandlerThread;

import cn.cydatix.online.smsapi.entity.Menu;
import cn.melvera.xin.util.ConfigConstants;
import cn.cydatix.online.util.HttpUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneLoader extends HandlerThread {
    /**
     * Can return null: after an empty cache, a non-200 code or a reply with no scenes leaves
     * scenes null. The initial empty list survives only if getInstance throws. Network I/O runs on
     * the calling thread.
     */
    public static List<Scene> getScenes(Context context) {
        List<Scene> scenes =  new ArrayList<Scene>();
        SceneCache cache =  null;
        try {
            cache =  SceneCache.getInstance(context);
            scenes = cache.loadScenes();
            // Nothing cached yet: fetch from the server and store the result
            if (scenes == null) {
                byte[] data = HttpUtil2.post(getRequestUrl(context), null, context);
                // Bytes are decoded with the platform default charset.
                String result = new String(data);

                JSONObject jsonData = new JSONObject(result);
                String code = jsonData.getString("returnCode");
                if (!"200".equals(code)) {
                    return scenes;
                }
                scenes = parseScenes(jsonData);
                cache.saveScenes(scenes);
            }
        } catch ( Exception e) {
            return scenes;
        }
        return scenes;
    }

    /**
     * Sorts in place, ascending by rank; for example ranks 3, 1, 2 become 1, 2, 3, and equal ranks
     * keep their input order because Collections.sort is stable.
     */
    private static List<Scene> sortByRank(List<Scene> scenes) {
        Collections.sort(scenes, new Comparator<Scene>() {
            @Override
            public int compare(Scene left, Scene right) {
                if (left.getRank() > right.getRank()) {
                    return 1;
                } else if (left.getRank() == right.getRank()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return scenes;
    }

    /**
     * Returns null for a missing or empty array. A non-object entry throws, and the catch returns
     * the menus built before it, dropping the rest. Missing fields default to 0 or an empty string
     * through the opt methods.
     */
    private static List<Menu> parseMenus(JSONArray jsonsMenus) {
        List<Menu> menus = null;
        if (jsonsMenus == null || jsonsMenus.length() == 0) {
            return menus;
        }
        try {
            for (int j = 0; j < jsonsMenus.length(); j++) {
                JSONObject jsonMenu = jsonsMenus.getJSONObject(j);
                long menuId = jsonMenu.optLong("menuId");
                String menuName= jsonMenu.optString("menuName");
                String openType = jsonMenu.optString("openType");
                String openUrl = jsonMenu.optString("openUrl");
                Menu menu = new Menu(menuId,menuName,openType,openUrl);
                if (menus == null) {
                    menus = new ArrayList<Menu>();
                }
                menus.add(menu);
            }
        } catch (Exception e) {
        }
        return menus;
    }

    /**
     * Returns null when data is missing (getJSONArray throws) or empty. A bad entry ends the loop,
     * but the scenes parsed before it are still sorted and returned. Clips are not set here.
     */
    static List<Scene> parseScenes(JSONObject jsonData) {
        List<Scene> scenes = null;
        try {
            JSONArray jsonScenes = jsonData.getJSONArray("data");
            for (int i = 0; i < jsonScenes.length(); i++) {
                Scene scene = new Scene();
                JSONObject jsonScene = jsonScenes.getJSONObject(i);
                // The scene id is read from the id key, not from a sceneId key.
                int id = jsonScene.optInt("id");
                int parentid = jsonScene.optInt("parentId");
                String name = jsonScene.optString("sceneName");
                String logoUrl= jsonScene.optString("logoUrl");
                int rank = jsonScene.optInt("rank");
                List<Menu> menus = parseMenus(jsonScene.optJSONArray("menuList"));
                scene.setSceneId(id);
                scene.setParentId(parentid);
                scene.setSceneName(name);
                scene.setLogoUrl(logoUrl);
                scene.setRank(rank);
                scene.setMenus(menus);
                if (scenes == null) {
                    scenes = new ArrayList<Scene>();
                }
                scenes.add(scene);
            }
        } catch (Exception e) {
        }
        return scenes == null ? null : sortByRank(scenes);
    }

    /**
     * Returns true even when returnCode is not 200 or parsing yields nothing; false only when the
     * request or JSON decoding throws. A null parse result leaves the cache as it was, since
     * saveScenes ignores null.
     */
    public static boolean refreshScenes(Context context) {
        SceneCache cache = SceneCache.getInstance(context);
        try {
            byte[] result = HttpUtil2.post(getRequestUrl(context), null, context);
            String strResult = new String(result);
            JSONObject jsonResult = new JSONObject(strResult);
            String code = jsonResult.getString("returnCode");
            if ("200".equals(code)) {
                cache.saveScenes(parseScenes(jsonResult));
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static String getRequestUrl(Context context) {
        // The context argument is not used; the result is always built from the same constant.
        return new String(ConfigConstants.SCENES_URL);
    }

    protected SceneLoader(){
        super("SceneLoader");
    }
}
