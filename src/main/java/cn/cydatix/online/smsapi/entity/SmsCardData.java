/*
 * Carries the data behind one SMS card: ids, flags, a key/value map, progress entries, menus, a
 * colour string and the message text. It can be copied in-process by clone, written by Java
 * serialization, or sent through an Android Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in exactly the same order, and CREATOR relies on that order to rebuild
 * instances. Nested SmsProgress and Menu lists go through their own CREATORs, so those types have
 * to stay Parcelable. The static getIntPrimaryColor turns a colour string such as primaryColor
 * into an int colour.
 */
package cn.cydatix.online.smsapi.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SmsCardData implements Parcelable, Serializable, Cloneable {
    /**
     * Android rebuilds instances through this CREATOR, which hands the Parcel to the protected
     * constructor at the end of the class.
     */
    public static final Creator<SmsCardData> CREATOR = new Creator<SmsCardData>() {
        public SmsCardData[] newArray(int size) {
            return new SmsCardData[size];
        }

        public SmsCardData createFromParcel(Parcel source) {
            return new SmsCardData(source);
        }
    };
    private boolean hideDownload;
    private boolean illegal;
    /**
     * Created lazily by getBundle, so it stays null until that getter runs or a Parcel fills it.
     * It is parcelled last with writeMap, so every value put in it must be a type Parcel can
     * write.
     */
    private HashMap<String, Serializable> bundle;
    private String id;
    private boolean matched;
    private int sceneId;
    private int modelId;
    private String sceneType;
    /**
     * Instances made with the no-argument constructor start with the empty string rather than
     * null. The Parcel constructor overwrites it with whatever was written, and that may be null.
     */
    private String highLightKey = "";
    private HashMap<String, String> keyValueMap;
    private boolean progress;
    private List<SmsProgress> progressList;
    private boolean spam;
    private boolean fraud;
    private List<Menu> menuList;
    private String primaryColor;
    private String smsText;
    private String port;
    private String icon;
    private String serverName;
    private boolean needShare;
    private String pictureUrl;
    private long messageDate;
    private int styleId;
    private int parentSceneId;

    public SmsCardData() {
    }

    /**
     * Never returns null. The first call creates an empty map and keeps it, so every later caller
     * gets and changes that same map.
     */
    public HashMap<String, Serializable> getBundle() {
        if (this.bundle == null) {
            this.bundle = new HashMap();
        }
        return this.bundle;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Makes a shallow copy, except that keyValueMap is replaced by its own HashMap copy, so edits
     * to the clone's map do not reach the original. bundle, progressList and menuList stay shared
     * between both objects. keyValueMap must be non-null here, because clone() is called on it
     * directly.
     */
    public SmsCardData clone() throws CloneNotSupportedException {
        SmsCardData smsCardData = (SmsCardData) super.clone();
        smsCardData.setKeyValueMap((HashMap) this.keyValueMap.clone());
        return smsCardData;
    }

    public String getHighLightKey() {
        return this.highLightKey;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    public HashMap<String, String> getKeyValueMap() {
        return this.keyValueMap;
    }

    public List<Menu> getMenuList() {
        return this.menuList;
    }

    public long getMessageDate() {
        return this.messageDate;
    }

    public int getModelId() {
        return this.modelId;
    }

    public int getParentSceneId() {
        return this.parentSceneId;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public String getPort() {
        return this.port;
    }

    public String getPrimaryColor() {
        return this.primaryColor;
    }

    public List<SmsProgress> getProgressList() {
        return this.progressList;
    }

    public int getSceneId() {
        return this.sceneId;
    }

    public String getSceneType() {
        return this.sceneType;
    }

    public String getServerName() {
        return this.serverName;
    }

    public String getSmsText() {
        return this.smsText;
    }

    public int getStyleId() {
        return this.styleId;
    }

    public boolean isFraud() {
        return this.fraud;
    }

    public boolean isHideDownload() {
        return this.hideDownload;
    }

    public boolean isIllegal() {
        return this.illegal;
    }

    public boolean isMatched() {
        return this.matched;
    }

    public boolean isNeedShare() {
        return this.needShare;
    }

    public boolean isProgress() {
        return this.progress;
    }

    public boolean isSpam() {
        return this.spam;
    }

    public void setFraud(boolean fraud) {
        this.fraud = fraud;
    }

    public void setHideDownload(boolean hideDownload) {
        this.hideDownload = hideDownload;
    }

    public void setHighLightKey(String highLightKey) {
        this.highLightKey = highLightKey;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIllegal(boolean illegal) {
        this.illegal = illegal;
    }

    public void setKeyValueMap(HashMap<String, String> keyValueMap) {
        this.keyValueMap = keyValueMap;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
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

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    public void setProgressList(List<SmsProgress> progressList) {
        this.progressList = progressList;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSmsText(String smsText) {
        this.smsText = smsText;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    /**
     * Returns -1 when the string is null or empty, or when Color.parseColor throws. For example,
     * "#FF0000" gives 0xFFFF0000, while an unknown name gives -1. -1 is the same int that
     * parseColor returns for "#FFFFFFFF".
     */
    public static int getIntPrimaryColor(String primaryColor) {
        if (!TextUtils.isEmpty(primaryColor)) {
            try {
                return Color.parseColor(primaryColor);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Each boolean is written as one byte, 1 or 0, and the flags argument is ignored. This field
     * order is the wire format: it must match the constructor below line for line, or every later
     * field is read from the wrong place.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeByte(this.matched ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.modelId);
        parcel.writeInt(this.styleId);
        parcel.writeString(this.sceneType);
        parcel.writeString(this.highLightKey);
        // keyValueMap goes through Java serialization, while bundle at the end uses writeMap. The
        // reading side mirrors each choice.
        parcel.writeSerializable(this.keyValueMap);
        parcel.writeByte(this.progress ? (byte) 1 : (byte) 0);
        // A null list is written as a marker that createTypedArrayList turns back into null on the
        // reading side, so null and empty lists stay distinct.
        parcel.writeTypedList(this.progressList);
        parcel.writeByte(this.spam ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.fraud ? (byte) 1 : (byte) 0);
        parcel.writeTypedList(this.menuList);
        parcel.writeString(this.primaryColor);
        parcel.writeString(this.smsText);
        parcel.writeString(this.port);
        parcel.writeString(this.serverName);
        parcel.writeString(this.icon);
        parcel.writeByte(this.needShare ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.hideDownload ? (byte) 1 : (byte) 0);
        parcel.writeString(this.pictureUrl);
        parcel.writeLong(this.messageDate);
        parcel.writeInt(this.sceneId);
        parcel.writeInt(this.parentSceneId);
        parcel.writeByte(this.illegal ? (byte) 1 : (byte) 0);
        parcel.writeMap(this.bundle);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, and any byte other than 0 becomes
     * true.
     */
    protected SmsCardData(Parcel parcel) {
        this.id = parcel.readString();
        this.matched = parcel.readByte() != (byte) 0;
        this.modelId = parcel.readInt();
        this.styleId = parcel.readInt();
        this.sceneType = parcel.readString();
        this.highLightKey = parcel.readString();
        this.keyValueMap = (HashMap) parcel.readSerializable();
        this.progress = parcel.readByte() != (byte) 0;
        this.progressList = parcel.createTypedArrayList(SmsProgress.CREATOR);
        this.spam = parcel.readByte() != (byte) 0;
        this.fraud = parcel.readByte() != (byte) 0;
        this.menuList = parcel.createTypedArrayList(Menu.CREATOR);
        this.primaryColor = parcel.readString();
        this.smsText = parcel.readString();
        this.port = parcel.readString();
        this.serverName = parcel.readString();
        this.icon = parcel.readString();
        this.needShare = parcel.readByte() != (byte) 0;
        this.hideDownload = parcel.readByte() != (byte) 0;
        this.pictureUrl = parcel.readString();
        this.messageDate = parcel.readLong();
        this.sceneId = parcel.readInt();
        this.parentSceneId = parcel.readInt();
        this.illegal = parcel.readByte() != (byte) 0;
        // Values are loaded with this class's class loader, so any custom type stored in bundle
        // must be loadable from it.
        this.bundle = parcel.readHashMap(getClass().getClassLoader());
    }
}
