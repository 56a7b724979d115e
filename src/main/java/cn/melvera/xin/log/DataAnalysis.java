package cn.melvera.xin.log;

import android.content.Context;
import android.support.annotation.Keep;

import cn.melvera.xin.util.DeviceInfo;
import cn.cydatix.online.util.NetworkUtil;
import cn.melvera.xin.util.StatusBarUtil;

import java.lang.reflect.Field;


import org.json.JSONException;
import org.json.JSONObject;

@Keep
public final class DataAnalysis {
    private Long appUseTime;
    private Long pageUseTime;
    private Long occurTime = System.currentTimeMillis();
    private Long firstSceneId;
    private String firstSceneName;
    private Long secondSceneId;
    private String secondSceneName;
    private Long menuId;
    private String menuName;
    private String pageTag;
    private String pageSubTag;
    private String phoneModel;
    private String manufacturer;
    private String androidVersion;
    private String packageName;
    private String appName;
    private Integer appVersionCode;
    private String appVersionName;
    private String deviceId;
    private String phoneNumber;
    private String iccid;
    private String imsi;
    private String imei;
    private String network;
    private int id;
    private int eventType;
    private String portNumber;
    private String oldFontScale;
    private String newFontScale;
    private String inputText;

    public DataAnalysis(int eventType) {
        this.eventType = eventType;
    }

    public final Long getFirstSceneId() {
        return this.firstSceneId;
    }

    public final void setFirstSceneId(Long firstSceneId) {
        this.firstSceneId = firstSceneId;
    }

    public final String getFirstSceneName() {
        return this.firstSceneName;
    }

    public final void setFirstSceneName(String firstSceneName) {
        this.firstSceneName = firstSceneName;
    }

    public final Long getSecondSceneId() {
        return this.secondSceneId;
    }

    public final void setSecondSceneId(Long secondSceneId) {
        this.secondSceneId = secondSceneId;
    }

    public final String getSecondSceneName() {
        return this.secondSceneName;
    }

    public final void setSecondSceneName(String secondSceneName) {
        this.secondSceneName = secondSceneName;
    }

    public final Long getMenuId() {
        return this.menuId;
    }

    public final void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public final String getMenuName() {
        return this.menuName;
    }

    public final void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public final String getPageTag() {
        return this.pageTag;
    }

    public final void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public final String getPageSubTag() {
        return this.pageSubTag;
    }

    public final void setPageSubTag(String pageSubTag) {
        this.pageSubTag = pageSubTag;
    }

    public final String getPhoneModel() {
        return this.phoneModel;
    }

    public final void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public final String getManufacturer() {
        return this.manufacturer;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final String getAndroidVersion() {
        return this.androidVersion;
    }

    public final void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getAppVersionName() {
        return this.appVersionName;
    }

    public final void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final String getNetwork() {
        return this.network;
    }

    public final void setNetwork(String network) {
        this.network = network;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getEventType() {
        return this.eventType;
    }

    public final void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public final void setDeviceAppInfo(Context context) {
        this.packageName = context.getPackageName();
        this.appName = StatusBarUtil.getAppName(context);
        this.appVersionCode = StatusBarUtil.getVersionCode(context);
        this.appVersionName = StatusBarUtil.getVersionName(context);
        this.deviceId = DeviceInfo.getAndroidId(context);
        this.iccid = DeviceInfo.getIccid(context);
        this.imsi = DeviceInfo.getImsi(context);
        this.imei = DeviceInfo.getImei(context);
        this.androidVersion = DeviceInfo.getOsVersion();
        this.phoneModel = DeviceInfo.getModel();
        this.manufacturer = DeviceInfo.getManufacturer();
        this.phoneNumber = DeviceInfo.getPhoneNumber(context);
        this.network = NetworkUtil.isWifiConnected(context) ? "WiFi" : NetworkUtil.isMobileConnected(context) ? "Cellular" : "Unknown";
    }

    public final String getIccid() {
        return this.iccid;
    }

    public final void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public final String getImsi() {
        return this.imsi;
    }

    public final void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public final String getImei() {
        return this.imei;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPortNumber() {
        return this.portNumber;
    }

    public final void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public final void setAppUseTime(Long appUseTime) {
        this.appUseTime = appUseTime;
    }

    public final void setPageUseTime(Long pageUseTime) {
        this.pageUseTime = pageUseTime;
    }

    public final String getOldFontScale() {
        return this.oldFontScale;
    }

    public final void setOldFontScale(String oldFontScale) {
        this.oldFontScale = oldFontScale;
    }

    public final String getNewFontScale() {
        return this.newFontScale;
    }

    public final void setNewFontScale(String newFontScale) {
        this.newFontScale = newFontScale;
    }

    public final String getInputText() {
        return this.inputText;
    }

    public final void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public final Long getOccurTime() {
        return this.occurTime;
    }

    public final void setOccurTime(Long occurTime) {
        this.occurTime = occurTime;
    }

    public final Long getAppUseTime() {
        return this.appUseTime;
    }

    public final Long getPageUseTime() {
        return this.pageUseTime;
    }

    public final Integer getAppVersionCode() {
        return this.appVersionCode;
    }

    public final void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public final JSONObject toJson() throws IllegalAccessException, JSONException {
        JSONObject json = new JSONObject();
        // Every declared field is written under its own name; null values become empty strings.
        for (Field field : DataAnalysis.class.getDeclaredFields()) {
            json.put(field.getName(), field.get(this) == null ? "" : field.get(this));
        }
        return json;
    }
}
