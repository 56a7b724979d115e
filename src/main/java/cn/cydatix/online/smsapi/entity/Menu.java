/*
 * Describes a button that can hold nested sub-buttons. It travels between Android components as a
 * Parcelable and is also Serializable, so Model's button lists can be serialized. replaceOpenUrl
 * is a static helper that turns an openUrl template into a concrete string by substituting message
 * details and caller-supplied key/value pairs. The Parcel constructor and writeToParcel must keep
 * the same field order, and CREATOR routes unparcelling back to that constructor.
 */
package cn.cydatix.online.smsapi.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cydatix.online.util.StringPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能说明：按钮
 */
public class Menu implements Parcelable, Serializable {
    private long id;
    private String name;
    private String openType;
    private String openUrl;
    private List<Menu> subMenuList;
    private boolean evaluate;

    public Menu(long id, String name, String openType, String openUrl) {
        this.id = id; //NOSONAR
        this.name = name;
        this.openType = openType;
        this.openUrl = openUrl;
    }

    /**
     * 带参构造方法
     *
     * @param parcel Parcel
     */
    protected Menu(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them. Reordering either side
        // corrupts every field after the change.
        id = parcel.readLong(); //NOSONAR
        name = parcel.readString();
        openType = parcel.readString();
        openUrl = parcel.readString();
        // A fresh list is created before readList fills it, so subMenuList is non-null after
        // unparcelling. The Menu class loader lets nested Menu entries be rebuilt.
        subMenuList = new ArrayList<Menu>();
        parcel.readList(subMenuList, Menu.class.getClassLoader());
        // The boolean travels as one byte, 1 for true; any nonzero byte reads back as true.
        evaluate = parcel.readByte() != 0;
    }

    //将openUrl里面的标签转化为真实的值
    public static String replaceOpenUrl(String openUrl, String number,
                                        String sms, List<StringPair> pairs,
                                        long receiveDate, String title) {
        // A null or empty openUrl is returned as it is. Otherwise, a null number or sms becomes an
        // empty string before substitution.
        if (null != openUrl && openUrl.length() > 0) {
            if (null == number) {
                number = "";
            }
            if (null == sms) {
                sms = "";
            }
            // The built-in placeholders are replaced before the pairs, so a pair keyed
            // txt_thisNumber finds nothing left to replace. For example,
            // "a?n=${txt_thisNumber}&d=${txt_thisDate}" with a null number and receiveDate 1000
            // becomes "a?n=&d=1000". An empty title becomes "短信提醒" (SMS reminder).
            openUrl = openUrl.replace("${txt_thisNumber}", number).
                    replace("${txt_thisSms}", sms).
                    replace("${txt_thisDate}", String.valueOf(receiveDate)).
                    replace("${txt_thisSubject}", TextUtils.isEmpty(title) ? "短信提醒" : title);
            if (null != pairs && pairs.size() > 0) {
                for (StringPair stringPair : pairs) {
                    String key = stringPair.getKey();
                    String value = stringPair.getValue();
                    if (null != key && null != value) {
                        openUrl = openUrl.replace("${" + key + "}", value);
                        // Only the first pair whose key lacks "txt_" fills the ${txt_客服评价}
                        // placeholder, and it uses the key, not the value. After that the
                        // placeholder is gone, so the contains check fails for the remaining
                        // pairs.
                        if (openUrl.contains("${txt_客服评价}") && !key.contains("txt_")) {
                            openUrl = openUrl.replace("${txt_客服评价}", key);
                        }
                    }
                }
            }
        }
        return openUrl;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getOpenType() {
        return openType;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public List<Menu> getSubMenuList() {
        return subMenuList;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public void setEvaluate(boolean evaluate) {
        this.evaluate = evaluate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setSubMenuList(List<Menu> subMenuList) {
        this.subMenuList = subMenuList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(openType);
        parcel.writeString(openUrl);
        parcel.writeList(subMenuList);
        parcel.writeByte(evaluate ? (byte) 1 : 0);
    }
    /**
     * CREATOR is the static field the Android Parcelable mechanism looks up. It delegates to the
     * Parcel constructor and to plain array allocation.
     */
    public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator() {
        @Override
        public Menu createFromParcel(Parcel parcel) {
            return parseMenu(parcel);
        }
        @Override
        public Menu[] newArray(int i) {
            return newMenuArray(i);
        }
        public Menu parseMenu(Parcel parcel) {
            return new Menu(parcel);
        }

        public Menu[] newMenuArray(int i) {
            return new Menu[i];
        }
    };
}
