/*
 * Plain serializable holder for one scene: id, display name, rank, parent id, logo URL, its menus
 * and its scheduled clips. SceneLoader fills every field but clips from server JSON, SceneCache
 * hands whole instances to ObjectSerializer for storage, and ScheduleSceneManager prunes the clip
 * list in place.
 */
package cn.melvera.xin.model;

import cn.cydatix.online.smsapi.entity.Menu;

import java.io.Serializable;
import java.util.List;

public class Scene implements Serializable {
    private int sceneId;
    private String sceneName;
    /**
     * Sort key used by SceneLoader, where lower ranks come first.
     */
    private int rank;
    private List<Menu> menus;
    private String logoUrl;
    /**
     * The getter returns this same list, and ScheduleSceneManager removes expired clips from it
     * directly, so every holder of the list sees those removals.
     */
    private List<ScheduleClip> clips;
    /**
     * Filled from the server's parentId key, so it is 0 when the JSON lacks that key because
     * optInt defaults to 0.
     */
    private int parentId;
    public String getSceneName() {
        return sceneName;
    }
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setMenus(List<Menu> menus) {
        this.menus = menus;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneId() {
        return sceneId;
    }
    public void setClips(List<ScheduleClip> clips) {
        this.clips = clips;
    }
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    public int getParentId() {
        return parentId;
    }
    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<ScheduleClip> getClips() {
        return clips;
    }

}
