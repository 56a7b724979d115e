/*
 * Holds one statistics event: its type and creation time are fixed by the constructor, device and
 * app details are filled in later by collectDeviceInfo, and menu, advert and extension fields are
 * set by callers. toString flattens every field into one JSON object, keys in the order they are
 * put, for example {"EventType":"24","OccurTime":"..."}. Only a weak reference to the Context is
 * kept, so an event waiting in a queue does not keep its context alive.
 */
package cn.cydatix.online.smsapi;

import android.content.Context;

import cn.cydatix.online.util.AppInfo;
import cn.cydatix.online.util.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 类名称	： 　　StatEvent<br>
 * 功能描述	： 　　日志事件简单封装<br>
 */
public class StatEvent {
    /**
     * Read only in collectDeviceInfo; if the context has been garbage-collected by then, that call
     * returns at once and all device fields keep their defaults (null, or 0 for numbers).
     */
    private WeakReference<Context> contextRef;
    /**
     * 事件ID
     */
    private int eventType;
    /**
     * 发生时间, 为创建事件时的当前时间戳
     */
    private long occurTime;

    private String packageName;
    private String appName;
    private int appVersionCode;
    private String appVersionName;
    private String deviceId;
    private int sdkVersionCode;
    private String sdkVersionName;
    /**
     * Set by collectDeviceInfo from SmsPlus.isTerminal: 2 when it returns true, otherwise 1; it
     * stays 0 if collection never runs.
     */
    private int integrationType;
    private String port;
    private String modelId;
    private String menuName;
    private String phoneModel;
    private String iccid;
    private String imsi;
    private String androidVersion;
    private String imei;
    private String manufacturer;
    private String phoneNumber;
    /**
     * 0 until collectDeviceInfo sets it to -1, so setBannerRank has to be called after
     * collectDeviceInfo or its value is overwritten.
     */
    private int bannerRank;
    private String cardMenuId;
    private String serverMenuId;
    private String advertId;
    private String advertName;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;

    /**
     * occurTime comes from the clock here, so it marks when the event was built, not when device
     * details were gathered or the event was sent.
     */
    public StatEvent(Context context, int eventType) {
        this.eventType = eventType;
        this.occurTime = System.currentTimeMillis();
        contextRef = new WeakReference<>(context);
    }

    /**
     * Fills the app, SDK, SIM and device fields from AppInfo, SdkInfo and DeviceInfo; fields
     * already set by callers, such as port or advert id, are left alone.
     */
    public void collectDeviceInfo() {
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        packageName = context.getPackageName();
        appName = AppInfo.getAppName(context);
        appVersionCode = AppInfo.getVersionCode(context);
        appVersionName = AppInfo.getVersionName(context);
        deviceId = DeviceInfo.getAndroidId(context);
        sdkVersionCode = SdkInfo.getInstance(context).getVersionCode();
        sdkVersionName = SdkInfo.getInstance(context).getVersionName();

        // 集成方式
        if(SmsPlus.isTerminal(context)) {
            integrationType = 2;
        } else {
            integrationType = 1;
        }

        // 收集本机信息
        iccid = DeviceInfo.getIccid(context);
        imsi = DeviceInfo.getImsi(context);
        androidVersion = DeviceInfo.getOsVersion();
        phoneModel = DeviceInfo.getModel();
        imei = DeviceInfo.getImei(context);
        manufacturer = DeviceInfo.getManufacturer();
        phoneNumber = DeviceInfo.getPhoneNumber(context);

        // 未指定广告位置
        bannerRank = -1;
    }

    public String getAdvertId() {
        return advertId;
    }

    public String getAdvertName() {
        return advertName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public int getBannerRank() {
        return bannerRank;
    }

    public String getCardMenuId() {
        return cardMenuId;
    }

    public int getEventType() {
        return eventType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExt1() {
        return ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public String getServerMenuId() {
        return serverMenuId;
    }

    public int getIntegrationType() {
        return integrationType;
    }

    public String getIccid() {
        return iccid;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getModelId() {
        return modelId;
    }

    public long getOccurTime() {
        return occurTime;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPort() {
        return port;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public void setAdvertName(String advertName) {
        this.advertName = advertName;
    }

    public void setBannerRank(int bannerRank) {
        this.bannerRank = bannerRank;
    }

    public void setCardMenuId(String cardMenuId) {
        this.cardMenuId = cardMenuId;
    }

    public void setServerMenuId(String serverMenuId) {
        this.serverMenuId = serverMenuId;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        // Numbers are turned into strings with "" +, so they appear as JSON strings: eventType 24
        // becomes "24", and a bannerRank left unset becomes "0".
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        try {
            map.put("EventType", "" + eventType);
            map.put("OccurTime", "" + occurTime);
            map.put("PackageName", packageName);
            map.put("AppName", appName);
            map.put("AppVersionCode", "" + appVersionCode);
            map.put("AppVersionName", appVersionName);
            map.put("DeviceId", deviceId);
            map.put("Port", port);
            map.put("ModelId", modelId);
            map.put("CardMenuId", cardMenuId);
            map.put("ServerMenuId", serverMenuId);
            map.put("MenuName", menuName);
            map.put("SdkVersionCode", "" + sdkVersionCode);
            map.put("SdkVersionName", sdkVersionName);
            map.put("IntegrationType", "" + integrationType);
            map.put("Iccid", iccid);
            map.put("Imsi", imsi);
            map.put("AndroidVersion", androidVersion);
            map.put("PhoneModel", phoneModel);
            map.put("Imei", imei);
            map.put("Manufacturer", manufacturer);
            map.put("PhoneNumber", phoneNumber);
            map.put("BannerRank", "" + bannerRank);
            map.put("AdvertId", advertId);
            map.put("AdvertName", advertName);
            map.put("Ext1", ext1);
            map.put("Ext2", ext2);
            map.put("Ext3", ext3);
            map.put("Ext4", ext4);
        } catch (Exception e) {
            // NOOP
        }

        return new JSONObject(map).toString();
    }
}
