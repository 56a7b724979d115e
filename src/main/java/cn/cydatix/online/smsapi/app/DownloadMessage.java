package cn.cydatix.online.smsapi.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the download dialog shows and fetches: a title, an HTML body, the APK address, an image and
 * the APK's MD5.
 */
public class DownloadMessage implements Parcelable {
    public static final Creator<DownloadMessage> CREATOR = new Creator<DownloadMessage>() {
        public DownloadMessage createFromParcel(Parcel in) {
            return new DownloadMessage(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public DownloadMessage[] newArray(int size) {
            return new DownloadMessage[size];
        }
    };
    private String title;
    private String content;
    private String appUrl;
    private String imageUrl;
    private String appMD5;

    public DownloadMessage(String title, String content, String appUrl, String imageUrl, String appMD5) {
        this.title = title;
        this.content = content;
        this.appUrl = appUrl;
        this.imageUrl = imageUrl;
        this.appMD5 = appMD5;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAppMD5() {
        return appMD5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(appUrl);
        dest.writeString(imageUrl);
        dest.writeString(appMD5);
    }
}
