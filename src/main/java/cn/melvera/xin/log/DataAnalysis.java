package cn.melvera.xin.log;

import android.content.Context;
import android.support.annotation.Keep;

import cn.melvera.xin.util.DeviceInfo;
import cn.cydatix.online.util.NetworkUtil;
import cn.melvera.xin.util.StatusBarUtil;

import java.lang.reflect.Field;

import kotlin.Metadata;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@Metadata(mv = {1, 1, 13}, d1 = {"\u00004\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\b\n\u0002\u0010\t\n\u0002\bZ\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0007\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u000e\u0010i\u001a\u00020j2\u0006\u0010k\u001a\u00020lJ\u0006\u0010m\u001a\u00020nR\u001c\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0007\u0010\b\"\u0004\b\t\u0010\nR\u001c\u0010\u000b\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\f\u0010\b\"\u0004\b\r\u0010\nR\u001e\u0010\u000e\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\b\u0010\u0010\u0011\"\u0004\b\u0012\u0010\u0013R\u001e\u0010\u0015\u001a\u0004\u0018\u00010\u0003X\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u001a\u001a\u0004\b\u0016\u0010\u0017\"\u0004\b\u0018\u0010\u0019R\u001c\u0010\u001b\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001c\u0010\b\"\u0004\b\u001d\u0010\nR\u001c\u0010\u001e\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001f\u0010\b\"\u0004\b \u0010\nR\u001a\u0010\u0002\u001a\u00020\u0003X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b!\u0010\"\"\u0004\b#\u0010\u0004R\u001e\u0010$\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\b%\u0010\u0011\"\u0004\b&\u0010\u0013R\u001c\u0010'\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b(\u0010\b\"\u0004\b)\u0010\nR\u001c\u0010*\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b+\u0010\b\"\u0004\b,\u0010\nR\u001e\u0010-\u001a\u00020\u00038\u0006@\u0006X\u0087\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b.\u0010\"\"\u0004\b/\u0010\u0004R\u001c\u00100\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b1\u0010\b\"\u0004\b2\u0010\nR\u001c\u00103\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b4\u0010\b\"\u0004\b5\u0010\nR\u001c\u00106\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b7\u0010\b\"\u0004\b8\u0010\nR\u001c\u00109\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b:\u0010\b\"\u0004\b;\u0010\nR\u001e\u0010<\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\b=\u0010\u0011\"\u0004\b>\u0010\u0013R\u001c\u0010?\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b@\u0010\b\"\u0004\bA\u0010\nR\u001c\u0010B\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bC\u0010\b\"\u0004\bD\u0010\nR\u001c\u0010E\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bF\u0010\b\"\u0004\bG\u0010\nR\u001e\u0010H\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\bI\u0010\u0011\"\u0004\bJ\u0010\u0013R\u001c\u0010K\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bL\u0010\b\"\u0004\bM\u0010\nR\u001c\u0010N\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bO\u0010\b\"\u0004\bP\u0010\nR\u001c\u0010Q\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bR\u0010\b\"\u0004\bS\u0010\nR\u001c\u0010T\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bU\u0010\b\"\u0004\bV\u0010\nR\u001e\u0010W\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\bX\u0010\u0011\"\u0004\bY\u0010\u0013R\u001c\u0010Z\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b[\u0010\b\"\u0004\b\\\u0010\nR\u001c\u0010]\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b^\u0010\b\"\u0004\b_\u0010\nR\u001c\u0010`\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\ba\u0010\b\"\u0004\bb\u0010\nR\u001e\u0010c\u001a\u0004\u0018\u00010\u000fX\u0086\u000e\u00a2\u0006\u0010\n\u0002\u0010\u0014\u001a\u0004\bd\u0010\u0011\"\u0004\be\u0010\u0013R\u001c\u0010f\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\bg\u0010\b\"\u0004\bh\u0010\n\u00a8\u0006o"}, d2 = {"Lcn/melvera/xin/log/DataAnalysis;", "", "eventType", "", "(I)V", "androidVersion", "", "getAndroidVersion", "()Ljava/lang/String;", "setAndroidVersion", "(Ljava/lang/String;)V", "appName", "getAppName", "setAppName", "appUseTime", "", "getAppUseTime", "()Ljava/lang/Long;", "setAppUseTime", "(Ljava/lang/Long;)V", "Ljava/lang/Long;", "appVersionCode", "getAppVersionCode", "()Ljava/lang/Integer;", "setAppVersionCode", "(Ljava/lang/Integer;)V", "Ljava/lang/Integer;", "appVersionName", "getAppVersionName", "setAppVersionName", "deviceId", "getDeviceId", "setDeviceId", "getEventType", "()I", "setEventType", "firstSceneId", "getFirstSceneId", "setFirstSceneId", "firstSceneName", "getFirstSceneName", "setFirstSceneName", "iccid", "getIccid", "setIccid", "id", "getId", "setId", "imei", "getImei", "setImei", "imsi", "getImsi", "setImsi", "inputText", "getInputText", "setInputText", "manufacturer", "getManufacturer", "setManufacturer", "menuId", "getMenuId", "setMenuId", "menuName", "getMenuName", "setMenuName", "network", "getNetwork", "setNetwork", "newFontScale", "getNewFontScale", "setNewFontScale", "occurTime", "getOccurTime", "setOccurTime", "oldFontScale", "getOldFontScale", "setOldFontScale", "packageName", "getPackageName", "setPackageName", "pageSubTag", "getPageSubTag", "setPageSubTag", "pageTag", "getPageTag", "setPageTag", "pageUseTime", "getPageUseTime", "setPageUseTime", "phoneModel", "getPhoneModel", "setPhoneModel", "phoneNumber", "getPhoneNumber", "setPhoneNumber", "portNumber", "getPortNumber", "setPortNumber", "secondSceneId", "getSecondSceneId", "setSecondSceneId", "secondSceneName", "getSecondSceneName", "setSecondSceneName", "setDeviceAppInfo", "", "context", "Landroid/content/Context;", "toJson", "Lorg/json/JSONObject;", "app_release"})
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
