package cn.cydatix.online.smsapi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能说明：端口搜索结果（企业名、端口号、备注）
 */
public class SearchResult implements Parcelable {
    private String company;
    private String port;
    private String remark;

    public SearchResult() {
    }

    protected SearchResult(Parcel in) {
        company = in.readString();
        port = in.readString();
        remark = in.readString();
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(port);
        dest.writeString(remark);
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
