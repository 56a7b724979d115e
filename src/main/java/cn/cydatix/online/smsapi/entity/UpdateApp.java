/*
 * Describes an available app update: whether one exists, its version, download URL, change log,
 * size, checksum and several flags. It can travel through a Parcel. getAppName takes the local
 * file name from the last segment of the URL, and getAppFile joins that name onto the path field,
 * so path and url should be set before getAppFile is called. The Parcel writer and constructor
 * must keep the same field order.
 */
package cn.cydatix.online.smsapi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class UpdateApp implements Parcelable {
    /* Fallback file name used when the URL does not yield an .apk name */
    private static final String DEFAULT_APP_NAME = "智能短信_".concat(String.valueOf(System.currentTimeMillis())).concat(".apk");
    public static final Creator<UpdateApp> CREATOR = new Creator<UpdateApp>() {
        public UpdateApp[] newArray(int size) {
            return new UpdateApp[size];
        }

        public UpdateApp createFromParcel(Parcel source) {
            return new UpdateApp(source);
        }
    };
    private boolean update;
    private String version;
    private String url;
    private String updateLog;
    private String size;
    private boolean constraint;
    private String path;
    private String md5;
    private boolean is4GUpdate;
    private boolean ignoreVersion;
    private boolean verifyMD5;
    private String title;

    public UpdateApp() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Needs path to be set, since concat is called on getPath() and a null path throws
     * NullPointerException. For example, path "/sdcard/dl" with a URL ending in "/app.apk" gives
     * "/sdcard/dl/app.apk".
     */
    public File getAppFile() {
        return new File(getPath().concat(File.separator).concat(getAppName()));
    }

    /**
     * Takes everything after the last File.separator in the URL. A URL ending in "/files/sms.apk"
     * yields "sms.apk". A URL ending in "/" yields an empty name, and one ending in
     * "download?id=3" has no ".apk"; both fall back to DEFAULT_APP_NAME. The suffix check is
     * case-sensitive, so "APP.APK" also falls back.
     */
    public String getAppName() {
        String name = !TextUtils.isEmpty(getUrl()) ? getUrl().substring(getUrl().lastIndexOf(File.separator) + 1, getUrl().length()) : DEFAULT_APP_NAME;
        if (TextUtils.isEmpty(name) || !name.endsWith(".apk")) {
            return DEFAULT_APP_NAME;
        }
        return name;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getPath() {
        return this.path;
    }

    public String getSize() {
        return this.size;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The app's update dialog needs both an address and a version. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so either value missing makes the object
        // invalid. No other field is checked.
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(version);
    }

    public String getUpdateLog() {
        return this.updateLog;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean hasUpdate() {
        return this.update;
    }

    public boolean isConstraint() {
        return this.constraint;
    }

    public boolean isIgnoreVersion() {
        return this.ignoreVersion;
    }

    public boolean isIs4GUpdate() {
        return this.is4GUpdate;
    }

    public boolean isVerifyMD5() {
        return this.verifyMD5;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    public void setIs4GUpdate(boolean is4GUpdate) {
        this.is4GUpdate = is4GUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVerifyMD5(boolean verifyMD5) {
        this.verifyMD5 = verifyMD5;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Writes five flag bytes and seven strings in a fixed order that the constructor below reads
     * back. Adding a field means adding it at the same position in both places.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(this.update ? (byte) 1 : (byte) 0);
        parcel.writeString(this.version);
        parcel.writeString(this.url);
        parcel.writeString(this.updateLog);
        parcel.writeString(this.size);
        parcel.writeByte(this.constraint ? (byte) 1 : (byte) 0);
        parcel.writeString(this.md5);
        parcel.writeString(this.path);
        parcel.writeByte(this.is4GUpdate ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.ignoreVersion ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.verifyMD5 ? (byte) 1 : (byte) 0);
        parcel.writeString(this.title);
    }

    /**
     * Reads in writeToParcel's order, and any non-zero flag byte becomes true.
     */
    protected UpdateApp(Parcel parcel) {
        this.update = parcel.readByte() != (byte) 0;
        this.version = parcel.readString();
        this.url = parcel.readString();
        this.updateLog = parcel.readString();
        this.size = parcel.readString();
        this.constraint = parcel.readByte() != (byte) 0;
        this.md5 = parcel.readString();
        this.path = parcel.readString();
        this.is4GUpdate = parcel.readByte() != (byte) 0;
        this.ignoreVersion = parcel.readByte() != (byte) 0;
        this.verifyMD5 = parcel.readByte() != (byte) 0;
        this.title = parcel.readString();
    }
}
