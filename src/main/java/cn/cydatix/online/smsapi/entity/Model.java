/*
 * Serializable template tied to a port and a province, holding button lists, logos, subject lines,
 * a primary colour, content and scene ids. The button lists hold Menu objects, which are
 * themselves Serializable, so the whole template can be serialized. Identity is narrow: equals and
 * hashCode look only at port and provinceCode. Two templates with the same pair therefore count as
 * one in sets and as map keys, whatever their other fields hold.
 */
package cn.cydatix.online.smsapi.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 功能说明：模板
 */
public class Model implements Serializable {
    private List<Menu> buttonList;//按钮数据
    private String defaultSubject;
    private List<Menu> defaultButtonList;
    private String logo;//logo图地址
    private String logoCo;
    private String logoCp;
    private String logoSo;
    private String logoSp;
    private String modelContent;
    /**
     * modelID takes no part in equals, so templates that differ only by it collide in hash-based
     * collections.
     */
    private String modelID;//模板ID
    private boolean needShare;//是否需要分享
    private int parentSceneId;//子模板对应的父id
    private String pictureUrl;//图文模板的图片地址
    private String port;//端口
    private String primaryColor;//主题颜色
    private String provinceCode;//省份code
    private int sceneId;
    private String smallLogo;//小logo图地址
    private String styleID;
    private String subject;
    private String updateTime;//更新时间
    private boolean hideDownload;

    /**
     * The getters return the stored list references directly, so changes made through them alter
     * this template.
     */
    public List<Menu> getButtonList() {
        return buttonList;
    }
    public List<Menu> getDefaultButtonList() {
        return defaultButtonList;
    }
    public String getDefaultSubject() {
        return defaultSubject;
    }
    public String getLogo() {
        return logo;
    }
    public String getLogoCo() {
        return logoCo;
    }
    public String getLogoCp() {
        return logoCp;
    }
    public String getLogoSo() {
        return logoSo;
    }
    public String getLogoSp() {
        return logoSp;
    }
    public String getModelContent() {
        return modelContent;
    }
    public String getModelID() {
        return modelID;
    }
    public int getParentSceneId() {
        return parentSceneId;
    }
    public String getPictureUrl() {
        return pictureUrl;
    }
    public String getPort() {
        return port;
    }
    public String getPrimaryColor() {
        return primaryColor;
    }
    public String getProvinceCode() {
        return provinceCode;
    }
    public int getSceneId() {
        return sceneId;
    }
    public String getSmallLogo() {
        return smallLogo;
    }
    public String getStyleID() {
        return styleID;
    }
    public String getSubject() {
        return subject;
    }
    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isHideDownload() {
        return hideDownload;
    }

    public boolean isNeedShare() {
        return needShare;
    }
    public void setButtonList(List<Menu> buttonList) {
        this.buttonList = buttonList;
    }
    public void setDefaultButtonList(List<Menu> defaultButtonList) {
        this.defaultButtonList = defaultButtonList;
    }
    public void setDefaultSubject(String defaultSubject) {
        this.defaultSubject = defaultSubject;
    }
    public void setHideDownload(boolean hideDownload) {
        this.hideDownload = hideDownload;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public void setLogoCo(String logoCo) {
        this.logoCo = logoCo;
    }
    public void setLogoCp(String logoCp) {
        this.logoCp = logoCp;
    }
    public void setLogoSo(String logoSo) {
        this.logoSo = logoSo;
    }
    public void setLogoSp(String logoSp) {
        this.logoSp = logoSp;
    }

    public void setModelContent(String modelContent) {
        this.modelContent = modelContent;
    }
    public void setModelID(String modelID) {
        this.modelID = modelID;
    }
    public void setNeedShare(boolean needShare) {
        this.needShare = needShare;
    }
    public void setParentSceneId(int parentSceneId) {
        this.parentSceneId = parentSceneId;
    }
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
    public void setPort(String port) {
        this.port = port;
    }
    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }
    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }
    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }
    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }
    public void setStyleID(String styleID) {
        this.styleID = styleID;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain Model.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Model model = (Model) o;
        // port is dereferenced without a null check, so equals requires a non-null port on this
        // object. A null port on the other object just compares unequal.
        if (!port.equals(model.port)) {
            return false;
        }
        // provinceCode may be null on either side: two nulls are equal, and a null against a value
        // is not.
        if (provinceCode != null) {
            return provinceCode.equals(model.provinceCode);
        }
        return model.provinceCode == null;
    }
    @Override
    public int hashCode() {
        // Combines the same two fields as equals: the port hash times 31, plus the province hash
        // or 0 when it is null. Equal templates therefore hash alike. A null port throws here as
        // well.
        return 31 * port.hashCode()
                + (provinceCode != null ? provinceCode.hashCode() : 0);
    }
}
