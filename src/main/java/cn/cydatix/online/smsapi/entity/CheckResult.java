/*
 * Holds the lookup result for one phone number and turns its integer codes into display data.
 * markType selects a background color, an icon decoded from an app asset and a label;
 * mobileCarrier selects a carrier name; tagCount feeds the summary text. Codes start at -1 in the
 * constructor and are filled in later through the setters, so a getter called before its setter
 * sees that sentinel. isContact does not use the stored codes and instead queries the device
 * contacts for phoneNum.
 */
package cn.cydatix.online.smsapi.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;

import cn.cydatix.online.util.AssetReader;
import cn.cydatix.online.util.BitmapUtil;

import java.util.Locale;

/**
 * 功能说明：号码检测结果
 */
public class CheckResult {
    private static String TAG = "CheckResult";
    private String phoneNum;
    private String attribution;
    private int tagCount;
    private int smsType;
    private int markType;
    private int mobileCarrier;
    private String remark;

    /**
     * Every numeric code starts at -1, which getMarkLogo, getMarkTypeString and getShowText treat
     * as the unmarked case. attribution starts as a single space rather than null or empty.
     */
    public CheckResult(String phoneNum) {
        this.phoneNum = phoneNum;
        this.tagCount = -1;
        this.smsType = -1;
        this.markType = -1;
        this.mobileCarrier = -1;
        this.remark = "";
        attribution = " ";
    }

    public String getAttribution() {
        return attribution;
    }

    /**
     * Sorts the codes into three color groups: 1 gets its own color, 2 to 6 share a second and 7
     * and 8 share a third. -1 and any other value keep the initial default color. The context
     * argument is not read.
     */
    public int getMarkBackground(Context context) {
        int color = Color.parseColor("#4A4A4A");
        switch (markType) {
            case 1:
                color = Color.parseColor("#EF5C3C");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                color = Color.parseColor("#EE9C0F");
                break;
            case 7:
            case 8:
                color = Color.parseColor("#82B60F");
                break;
            default:
                break;
        }
        return color;
    }
    /**
     * Picks an asset file name for each mark code, reads its bytes through AssetReader and decodes
     * them with BitmapUtil. A code outside -1 and 1 to 8 returns null at once without touching the
     * assets.
     */
    public Bitmap getMarkLogo(Context context) {
        String fileName;
        Bitmap bitmap = null;
        switch (markType) {
            case -1://未标记的号码
                fileName = "icon_bxlc.png";
                break;
            case 1:
                fileName = "icon_ysqz.png";
                break;
            case 2:
                fileName = "icon_srdh.png";
                break;
            case 3:
                fileName = "icon_ggtx.png";
                break;
            case 4:
                fileName = "icon_zplt.png";
                break;
            case 5:
                fileName = "icon_bxlc.png";
                break;
            case 6:
                fileName = "icon_fczj.png";
                break;
            case 7:
                fileName = "icon_kd.png";
                break;
            case 8:
                fileName = "icon_taxi.png";
                break;
            default:
                return bitmap;
        }
        byte[] b = AssetReader.readAsset(context, fileName);
        bitmap = BitmapUtil.decode(b, null);
        return bitmap;
    }

    /**
     * Maps -1 and 1 to 8 to fixed Chinese labels, such as "未被标记" (not marked) for -1 or "疑似诈骗"
     * (suspected fraud) for 1. Any other code appends nothing, so the result is an empty string.
     */
    public String getMarkTypeString() {
        StringBuilder markTypeBuilder = new StringBuilder();
        String markTypeString;
        switch (markType) {
            case -1:
                markTypeString = "未被标记";
                markTypeBuilder.append(markTypeString);
                break;
            case 1:
                markTypeString = "疑似诈骗";
                markTypeBuilder.append(markTypeString);
                break;
            case 2:
                markTypeString = "骚扰电话";
                markTypeBuilder.append(markTypeString);
                break;
            case 3:
                markTypeString = "广告推销";
                markTypeBuilder.append(markTypeString);
                break;
            case 4:
                markTypeString = "招聘猎头";
                markTypeBuilder.append(markTypeString);
                break;
            case 5:
                markTypeString = "保险理财";
                markTypeBuilder.append(markTypeString);
                break;
            case 6:
                markTypeString = "房产中介";
                markTypeBuilder.append(markTypeString);
                break;
            case 7:
                markTypeString = "快递送餐";
                markTypeBuilder.append(markTypeString);
                break;
            case 8:
                markTypeString = "约车司机";
                markTypeBuilder.append(markTypeString);
                break;
            default:
                break;
        }
        return markTypeBuilder.toString();
    }
    /**
     * Codes 1, 2 and 3 give the three carrier names. Any other code, including the initial -1,
     * gives a single space, the same placeholder the constructor uses for attribution.
     */
    public String getMobileCarrier() {
        String carrierString = " ";
        switch (mobileCarrier) {
            case 1:
                carrierString = "移动";
                break;
            case 2:
                carrierString = "联通";
                break;
            case 3:
                carrierString = "电信";
                break;
            default:
                break;
        }
        return carrierString;
    }
    public String getPhoneNum() {
        return phoneNum;
    }

    /**
     * Any mark code other than -1 produces the count sentence, with digits formatted for the
     * default locale. For example, tagCount 12 gives "已有12位用户标记" (12 users have marked it). Only
     * -1 gives the fixed sentence saying the number is unmarked and can be answered.
     */
    public String getShowText() {
        if (markType != -1) {
            return String.format(Locale.getDefault(), "已有%d位用户标记", tagCount);
        }
        return "该号码未被标记过，可以接听";
    }

    public int getSmsType() {
        return smsType;
    }

    public int getTagCount() {
        return tagCount;
    }

    /**
     * Looks up phone rows whose data1 column, the column behind Phone.NUMBER, equals phoneNum
     * exactly. A stored number written differently, for example with spaces, does not match.
     */
    public boolean isContact(Context context) {
        Cursor cursor = null;
        boolean isContact = false;
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    "data1 = ?", new String[]{phoneNum}, null);
            // If the query returns null, getCount throws, and the catch turns that into false. Any
            // failure of the query itself, such as a missing contacts permission, is handled the
            // same way. The loop sets the flag for any row, so the result is true exactly when at
            // least one row matched.
            int contactsNum = cursor.getCount();
            for (int i = 0; i < contactsNum; i++) {
                cursor.moveToPosition(i);
                isContact = true;
            }
        } catch (Exception e) {
            // 查询失败时视为非联系人
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return isContact;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setMobileCarrier(int mobileCarrier) {
        this.mobileCarrier = mobileCarrier;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }
}
