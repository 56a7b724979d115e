/*
 * Describes one progress entry as a title, total, used and left amounts, and a unit name. It
 * travels inside SmsCardData's Parcel as a typed list. The three amounts are stored independently,
 * and nothing here keeps left equal to total minus used. writeToParcel and the Parcel constructor
 * must keep the same five-field order.
 */
package cn.cydatix.online.smsapi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SmsProgress implements Parcelable, Serializable {
    public static final Creator<SmsProgress> CREATOR = new Creator<SmsProgress>() {
        public SmsProgress[] newArray(int size) {
            return new SmsProgress[size];
        }

        public SmsProgress createFromParcel(Parcel source) {
            return new SmsProgress(source);
        }
    };
    private String title;
    private float total;
    private float used;
    private float left;
    private String unitName;

    public int describeContents() {
        return 0;
    }

    /**
     * Stores the values as given, with no check between them. For example, total 10, used 3 and
     * left 5 is accepted, even though 10 minus 3 is 7.
     */
    public SmsProgress(String title, float total, float used, float left, String unitName) {
        this.title = title;
        this.total = total;
        this.used = used;
        this.left = left;
        this.unitName = unitName;
    }

    public float getLeft() {
        return this.left;
    }

    public String getTitle() {
        return this.title;
    }

    public float getTotal() {
        return this.total;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public float getUsed() {
        return this.used;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUsed(float used) {
        this.used = used;
    }

    /**
     * Floats are written raw, so NaN and infinity survive the round trip. The order title, total,
     * used, left, unitName is what the constructor below reads back.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeFloat(this.total);
        parcel.writeFloat(this.used);
        parcel.writeFloat(this.left);
        parcel.writeString(this.unitName);
    }

    protected SmsProgress(Parcel parcel) {
        this.title = parcel.readString();
        this.total = parcel.readFloat();
        this.used = parcel.readFloat();
        this.left = parcel.readFloat();
        this.unitName = parcel.readString();
    }
}
